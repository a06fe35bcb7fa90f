package com.gardavio.android.armada.api

/** Told when an image view receives a new bitmap. */
fun interface ImageBitmapChangeListener {
    fun onImageBitmapSet()
}

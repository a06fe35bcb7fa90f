package com.gardavio.android.armada.api

/** Told when a material is closed. */
fun interface OnMaterialCloseListener {
    fun onMaterialClose()
}

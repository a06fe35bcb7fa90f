package com.gardavio.android.armada.api

/** Told when the user clicks a material. */
fun interface OnMaterialClickListener {
    fun onMaterialClick()
}

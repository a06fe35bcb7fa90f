package com.gardavio.android.armada.material

/**
 * A source of materials whose images can be fetched to disk as soon as the materials are loaded.
 */
interface PreloadableMaterial {
    fun setPreloadImage(preload: Boolean)
}

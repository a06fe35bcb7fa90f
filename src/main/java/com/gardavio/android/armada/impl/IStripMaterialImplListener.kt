package com.gardavio.android.armada.impl

/**
 * What a [StripMaterialImpl] tells its armada material about a refresh of the strip.
 */
interface IStripMaterialImplListener {
    fun stripLoaded()
    fun stripFailed(reason: String)
}

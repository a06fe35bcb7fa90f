package com.gardavio.android.armada.api

import android.view.ViewGroup

/**
 * A banner ("strip") material that is added to a host container and refreshes itself.
 */
interface IStripMaterial : IMaterial {
    fun getStripId(): String?

    fun setStripId(id: String?)

    /** Whether the last refresh of the strip succeeded. */
    fun isRefreshSuccess(): Boolean

    fun addStrip(group: ViewGroup)

    fun resume()

    fun pause()

    fun setRefreshListener(listener: StripRefreshListener)
}

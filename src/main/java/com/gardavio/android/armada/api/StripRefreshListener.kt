package com.gardavio.android.armada.api

/** Told of each refresh of a strip material. */
interface StripRefreshListener {
    fun onStripLoaded()

    fun onStripFailed(reason: String)
}

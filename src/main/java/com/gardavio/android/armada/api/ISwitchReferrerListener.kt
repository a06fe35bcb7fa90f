package com.gardavio.android.armada.api

/** Told when the referrer (version tag) of the switch config changes. */
fun interface ISwitchReferrerListener {
    fun onSwitchReferrerUpdated(oldReferrer: String?, newReferrer: String?)
}

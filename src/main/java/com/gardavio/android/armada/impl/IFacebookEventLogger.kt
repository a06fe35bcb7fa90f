package com.gardavio.android.armada.impl

/**
 * Sends app events to Facebook.
 */
interface IFacebookEventLogger {
    fun recordFBEvent(eventName: String)
}

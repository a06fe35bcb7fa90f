package com.space.common.performance

import android.app.Activity
import android.os.SystemClock

/**
 * Stands in for the maker's performance monitor: keeps whether the app is in the foreground, how long
 * it has been there in all, and the longest gap between a page's pause and the next resume.
 */
class MonitorCompat private constructor() {
    var isForeground = false
        private set
    var foregroundMillis = 0L
        private set
    var longestLagMillis = 0L
        private set
    var createdActivities = 0
        private set
    private var enteredAt = 0L
    private var pausedAt = 0L

    fun onActivityCreated(activity: Activity) {
        createdActivities++
    }

    fun enterForeground() {
        isForeground = true
        enteredAt = SystemClock.elapsedRealtime()
    }

    fun enterBackground() {
        if (isForeground) foregroundMillis += SystemClock.elapsedRealtime() - enteredAt
        isForeground = false
    }

    fun monitorAppLagOnPause() {
        pausedAt = SystemClock.elapsedRealtime()
    }

    fun monitorAppLagOnResume() {
        if (pausedAt > 0) longestLagMillis = maxOf(longestLagMillis, SystemClock.elapsedRealtime() - pausedAt)
        pausedAt = 0
    }

    companion object {
        private val INSTANCE = MonitorCompat()

        @JvmStatic
        fun get(): MonitorCompat = INSTANCE
    }
}

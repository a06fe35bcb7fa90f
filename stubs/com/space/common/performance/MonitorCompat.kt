// Stands in for com.space.common.performance.MonitorCompat of the maker's performance library: it keeps the
// number of activities created, whether the app is in the foreground, and measures the main thread's lag
// (how late a check posted on each return to the foreground runs), logging lags over one second.
package com.space.common.performance

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

class MonitorCompat private constructor() {

    var createdActivities = 0
        private set
    var isForeground = false
        private set
    private var monitoring = false
    private val handler = Handler(Looper.getMainLooper())
    private var posted = 0L

    private val check = object : Runnable {
        override fun run() {
            val lag = SystemClock.uptimeMillis() - posted - INTERVAL
            if (lag > MAX_LAG) Log.w("MonitorCompat", "main thread lag ${lag}ms")
        }
    }

    fun onActivityCreated(activity: Activity) {
        createdActivities++
    }

    fun enterForeground() {
        isForeground = true
    }

    fun enterBackground() {
        isForeground = false
    }

    fun monitorAppLagOnResume() {
        if (!monitoring) {
            monitoring = true
            posted = SystemClock.uptimeMillis()
            handler.postDelayed(check, INTERVAL)
        }
    }

    fun monitorAppLagOnPause() {
        monitoring = false
        handler.removeCallbacks(check)
    }

    companion object {
        private const val INTERVAL = 5_000L
        private const val MAX_LAG = 1_000L
        private val sInstance = MonitorCompat()

        @JvmStatic
        fun get(): MonitorCompat = sInstance
    }
}

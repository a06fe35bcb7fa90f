package com.gardavio.android.armada.utility

import android.os.SystemClock

/**
 * Armada's time source. [now] and [currentTimeMillis] are wall-clock time (what is stored and
 * what alarms are set at); [elapsedRealtime] and [uptimeMillis] are the monotonic clocks.
 */
object Clock {
    fun now(): Long = System.currentTimeMillis()

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

    fun uptimeMillis(): Long = SystemClock.uptimeMillis()
}

package com.gardavio.android.armada.sdk

import java.util.Calendar

/**
 * Counts the auto-cache attempts of each space during the current day
 * (AutoCacheManager stops at the schedule's limit); the counts start again each day.
 */
class AttemptTracker {
    private val counts = HashMap<Int, Int>()
    private var day = currentDay()

    @Synchronized
    fun getAttemptCount(space: Int): Int {
        rollDay()
        return counts[space] ?: 0
    }

    @Synchronized
    fun recordAttempt(space: Int) {
        rollDay()
        counts[space] = (counts[space] ?: 0) + 1
    }

    private fun rollDay() {
        val today = currentDay()
        if (today != day) {
            day = today
            counts.clear()
        }
    }

    private fun currentDay(): Int {
        val c = Calendar.getInstance()
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR)
    }
}

/*
 * Parses a "HH:mm-HH:mm" window into two FunctionUnitTime ends and answers whether a time of day
 * falls in it. parseTime must run first: an unparsed or malformed window matches no time at all.
 */
package com.android.fluyt.function

/**
 * A daily time window written "HH:mm-HH:mm" (start inclusive, end exclusive). An end before the start
 * runs over midnight.
 */
class FunctionPeriodTime {
    private val start = FunctionUnitTime()
    private val end = FunctionUnitTime()

    var isValidTime: Boolean = false
        private set

    fun parseTime(time: String) {
        isValidTime = false
        val parts = time.trim().split("-")
        if (parts.size != 2) {
            return
        }
        isValidTime = parseUnit(parts[0], start) && parseUnit(parts[1], end)
    }

    private fun parseUnit(text: String, into: FunctionUnitTime): Boolean {
        val hm = text.trim().split(":")
        if (hm.size != 2) {
            return false
        }
        val hour = hm[0].trim().toIntOrNull() ?: return false
        val minute = hm[1].trim().toIntOrNull() ?: return false
        // 24:00 is allowed, but only as a whole hour, so an end of "24:00" gives minute 1440 and
        // "20:00-24:00" covers 20:00 up to midnight.
        if (hour !in 0..24 || minute !in 0..59 || (hour == 24 && minute != 0)) {
            return false
        }
        into.mHour = hour
        into.mMinute = minute
        return true
    }

    fun isInPeriodTime(time: FunctionUnitTime): Boolean {
        if (!isValidTime) {
            return false
        }
        val t = time.minuteOfDay
        val s = start.minuteOfDay
        val e = end.minuteOfDay
        // Example: "09:00-17:00" gives s=540 and e=1020, so 16:59 matches and 17:00 does not.
        // "22:00-06:00" gives s=1320 and e=360, so 23:30 (1410) and 05:59 (359) match. Equal ends
        // match nothing.
        return if (s <= e) t in s until e else t >= s || t < e
    }

    override fun toString(): String = "$start-$end"
}

/*
 * Parses a daily window from a string into start and end hour and minute, then turns it into
 * timestamps or tests a moment against it in the default time zone. Times are shifted by the
 * zone's raw offset only, so daylight saving is not applied. Ranges order by start time alone,
 * which AutoCacheSchedule uses to sort its windows.
 */
package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.utility.Clock
import com.gold.miner.mania.StringFog
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * TimeRange
 */
class TimeRange(private val source: String) : Comparable<TimeRange> {

    private val startHour: Int
    private val startMinute: Int
    private val endHour: Int
    private val endMinute: Int

    init {
        // The source must split by a decrypted separator into exactly two parts, each splitting
        // again into exactly two numbers; otherwise IllegalArgumentException, and toInt throws
        // NumberFormatException on non-digits; hour and minute values are not range-checked.
        val startEnd = source.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (startEnd.size != 2) throw IllegalArgumentException(StringFog.decrypt(""))

        var start = startEnd[0].split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var end = startEnd[1].split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        if (start.size != 2 || end.size != 2) throw IllegalArgumentException(StringFog.decrypt(""))

        startHour = start[0].toInt()
        startMinute = start[1].toInt()
        endHour = end[0].toInt()
        endMinute = end[1].toInt()
    }

    /**
     * 将开始时间转化为时间戳（毫秒）
     */
    fun getStartTime(): Long {
        //按本地时区取当天零点，加上开始时间后再转回UTC时间戳
        var now = Clock.currentTimeMillis()
        now += TimeZone.getDefault().rawOffset
        // At UTC+8, a clock of 20:00 UTC on day D is local 04:00 on D+1; toDay is local midnight
        // of D+1, and a start of 08:30 comes back as 00:30 UTC on D+1.
        var toDay = now - now % TimeUnit.DAYS.toMillis(1)
        val startTime = toDay + startHour * TimeUnit.HOURS.toMillis(1) + startMinute * TimeUnit.MINUTES.toMillis(1)
        return startTime - TimeZone.getDefault().rawOffset
    }

    /**
     * 将结束时间转化为时间戳（毫秒）
     */
    fun getEndTime(): Long {
        //按本地时区取当天零点，加上结束时间后再转回UTC时间戳
        var now = Clock.currentTimeMillis()
        now += TimeZone.getDefault().rawOffset
        var toDay = now - now % TimeUnit.DAYS.toMillis(1)
        // The end uses the same day as the start, so for 22:00-02:00 it is today 02:00, earlier
        // than getStartTime.
        val endTime = toDay + endHour * TimeUnit.HOURS.toMillis(1) + endMinute * TimeUnit.MINUTES.toMillis(1)
        return endTime - TimeZone.getDefault().rawOffset
    }

    fun isInRange(now: Long): Boolean {
        var now = now
        now += TimeZone.getDefault().rawOffset
        // The shifted millis reduce to a minute of day: local 23:05 gives cur 1385.
        val curHour = ((now / TimeUnit.HOURS.toMillis(1)) % 24).toInt()
        val curMinute = ((now / TimeUnit.MINUTES.toMillis(1)) % 60).toInt()
        val cur = curHour * 60 + curMinute
        val start = startHour * 60 + startMinute
        // Start is inclusive and end exclusive; for 22:00-02:00, 1320 > 120 takes the second
        // branch, true for 23:00 (1380) and 01:00 (60).
        val end = endHour * 60 + endMinute
        // a window may lie within one hour, or run past midnight
        return if (start <= end) cur >= start && cur < end else cur >= start || cur < end
    }

    /**
     * 是否在开始时间前面
     */
    fun isBeforeStart(now: Long): Boolean {
        var now = now
        now += TimeZone.getDefault().rawOffset
        val curHour = ((now / TimeUnit.HOURS.toMillis(1)) % 24).toInt()
        val curMinute = ((now / TimeUnit.MINUTES.toMillis(1)) % 60).toInt()
        // Only the start is checked within the same day, so from the start until midnight this is
        // false even for a window that runs past midnight.
        return curHour < startHour || (curHour == startHour && curMinute < startMinute)
    }

    override fun compareTo(other: TimeRange): Int {
        return compareToRange(other)
    }

    /**
     * < 0，代表本对象时间小于其他对象，
     * > 0, 代表本对象时间大于其他对象
     * = 0 代表本对象时间等于其他对象
     */
    fun compareToRange(other: TimeRange): Int {
        // Ends are ignored, so windows with the same start compare equal; 08:00 against 14:30
        // gives 480 - 870 = -390.
        val diff = (startHour * 60 + startMinute) - (other.startHour * 60 + other.startMinute)
        return diff
    }

    override fun toString(): String {
        // Returns the unparsed source string.
        return source
    }
}

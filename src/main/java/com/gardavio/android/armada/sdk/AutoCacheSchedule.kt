/*
 * Holds auto-cache settings (enabled flag, daily time windows and a cache limit) built from either
 * a TestAutoCacheConfig or an AdConfig2, and answers which window applies at a given moment.
 * Windows are TimeRange objects sorted by start time; findWindow and findCurrentWindow walk them
 * in that order and fall back to the first window moved one day ahead when none is left today.
 */
package com.gardavio.android.armada.sdk

import android.text.TextUtils
import com.gardavio.android.armada.api.TestAutoCacheConfig
import com.gardavio.android.armada.http.AdConfig2
import com.gold.miner.mania.StringFog
import java.util.concurrent.TimeUnit

/**
 * AutoCacheSchedule
 */
class AutoCacheSchedule {
    /**
     * 是否可以自动缓存
     */
    var autoCache: Boolean = false
    /**
     * 时间范围
     */
    private val intervals: MutableList<TimeRange> = mutableListOf()
    /**
     * 缓存数量上限
     */
    var limit: Int = 0

    constructor(config: TestAutoCacheConfig) {
        autoCache = config.autoCache
        config.intervals?.apply {
            for (interval in this) {
                // An entry that TimeRange rejects is printed and skipped, so one bad interval does
                // not drop the others.
                try {
                    intervals.add(TimeRange(interval))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Sorting by start time is what lets the find methods return the earliest matching
            // window.
            intervals.sort()
        }
        limit = config.limit
    }

    internal constructor(config: AdConfig2) {
        autoCache = config.autoCache
        config.rbTime?.apply {
            // rbTime is one string cut by a decrypted separator, with trailing empty pieces
            // dropped.
            for (interval in split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }) {
                try {
                    intervals.add(TimeRange(interval))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            intervals.sort()
        }
        config.rbLimit?.apply {
            // An empty or non-numeric rbLimit, like a null one, leaves limit at 0.
            if (TextUtils.isEmpty(this)) return@apply
            try {
                limit = toInt()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * return LongArray(2){startTime, endTime}
     */
    fun findWindow(now: Long): LongArray? {
        if (intervals.isEmpty()) return null
        val timeRange = LongArray(2)
        for (interval in intervals) {
            // With 08:00-10:00 and 14:00-16:00: at 07:00 this gives today 08:00-10:00, at 09:30 it
            // gives [now, today 10:00], and at 17:00 nothing matches, so tomorrow 08:00-10:00 is
            // returned.
            when {
                interval.isBeforeStart(now) -> {
                    timeRange[0] = interval.getStartTime()
                    timeRange[1] = interval.getEndTime()
                    return timeRange
                }
                interval.isInRange(now) -> {
                    timeRange[0] = now
                    timeRange[1] = interval.getEndTime()
                    return timeRange
                }
                else -> {
                }
            }
        }
        // TimeRange anchors start and end to the current day of Clock, not to now, before the day
        // is added here.
        val interval = intervals[0]
        val dayInMillis = TimeUnit.DAYS.toMillis(1L)
        timeRange[0] = interval.getStartTime() + dayInMillis
        timeRange[1] = interval.getEndTime() + dayInMillis
        return timeRange
    }

    /**
     * 只查找尚未开始的时间窗口，找不到则取次日的第一个窗口
     */
    fun findCurrentWindow(now: Long): LongArray? {
        if (intervals.isEmpty()) return null
        val timeRange = LongArray(2)
        // Unlike findWindow, a window that already contains now is skipped: at 09:30 with the
        // windows above this returns 14:00-16:00.
        for (interval in intervals) {
            when {
                interval.isBeforeStart(now) -> {
                    timeRange[0] = interval.getStartTime()
                    timeRange[1] = interval.getEndTime()
                    return timeRange
                }
            }
        }
        val interval = intervals[0]
        val dayInMillis = TimeUnit.DAYS.toMillis(1L)
        timeRange[0] = interval.getStartTime() + dayInMillis
        timeRange[1] = interval.getEndTime() + dayInMillis
        return timeRange
    }

}

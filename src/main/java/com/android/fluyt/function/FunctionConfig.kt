/*
 * Parses one JSON object into a display rule (an interval between shows, a daily show cap, a set
 * of allowed weekdays and a list of time-of-day windows) and answers whether a given moment falls
 * inside it. parseJson must run first to fill the fields. isShowable then turns the timestamp into
 * hour, minute and weekday through a Calendar and a FunctionUnitTime held in the companion, which
 * every instance shares, and checks them against the windows and weekdays. intervalToMillis and
 * getDailyLimit expose the other two limits so FunctionConfigManager can compare them against
 * recorded shows.
 */
package com.android.fluyt.function

import android.text.TextUtils
import com.android.fluyt.utils.TLog
import com.gold.miner.mania.StringFog
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.TimeUnit

class FunctionConfig {
    companion object {
        private val TAG = FunctionConfigManager.TAG
        private val KEY_SUPPORT_WEEKDAY = StringFog.decrypt("")
        val KEY_CONFIG_TYPE = StringFog.decrypt("")
        private val KEY_INTERVAL = StringFog.decrypt("")
        private val KEY_TIME = StringFog.decrypt("")
        private val KEY_CONFIG_DAILY_LIMIT = StringFog.decrypt("")
        val KEY_APP_LIST = StringFog.decrypt("")
        private const val INVALID_VALUE = -1
        /**
         * Shared by every instance and overwritten on each call, so its fields always reflect the
         * most recent timestamp set.
         */
        private val CALENDAR = Calendar.getInstance()
        /**
         * Returned by updateCurrentTime instead of a new object per call, so a caller holding an
         * earlier result sees it change on the next call.
         */
        private val CURRENT_TIME: FunctionUnitTime = FunctionUnitTime()

        /**
         * Splits the string into pieces and keeps only those that parse as an integer from 1 to 7.
         * A piece such as 9 is dropped silently, and a non-number is logged and skipped. An empty
         * input gives an empty list.
         */
        private fun convertWeekDays(days: String): List<Int> {
            val dayTexts = days.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val result = ArrayList<Int>()
            for (s in dayTexts) {
                try {
                    val day = s.toInt()
                    if (day in 1..7) {
                        result.add(day)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            return result
        }
    }

    /**
     * Stays 0 until parseJson runs. -1 is read as no limit by getDailyLimit.
     */
    private var dailyLimit = 0
    /**
     * Held in seconds. intervalToMillis converts it, and -1 means no interval.
     */
    private var interval = 0L
    /**
     * Never cleared, so calling parseJson again adds to the days already held.
     */
    private val weekDays = HashSet<Int>()
    private val mTimes = ArrayList<FunctionPeriodTime>()


    /**
     * For example, 30 gives 30000 ms, while -1 and a missing key (which optInt reads as 0) both
     * give 0, so no gap is enforced.
     */
    val intervalToMillis: Long
        get() = if (interval == INVALID_VALUE.toLong()) 0 else TimeUnit.SECONDS.toMillis(interval)

    fun parseJson(data: JSONObject?) {
        if (data == null) {
            return
        }
        // optInt returns 0 when the key is absent or not numeric.
        this.interval = data.optInt(KEY_INTERVAL).toLong()
        data.optString(KEY_SUPPORT_WEEKDAY)

        // When the list is present, the allowed days are the union of each entry's weekday string.
        // If every entry is empty or invalid, the set stays empty and isShowable returns false for
        // every time.
        val configArray = data.optJSONArray(KEY_APP_LIST)
        if (configArray != null) {
            for (i in 0 until configArray.length()) {
                try {
                    val config = configArray.getJSONObject(i)
                    val days = config.optString(KEY_SUPPORT_WEEKDAY)
                    weekDays.addAll(convertWeekDays(days))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        } else {
            // With no list at all, every day from Monday (1) to Sunday (7) is allowed.
            weekDays.add(1)
            weekDays.add(2)
            weekDays.add(3)
            weekDays.add(4)
            weekDays.add(5)
            weekDays.add(6)
            weekDays.add(7)
        }

        // A missing key gives Int.MAX_VALUE, which in effect means no cap.
        this.dailyLimit = data.optInt(KEY_CONFIG_DAILY_LIMIT, Int.MAX_VALUE)
        val times = data.optString(KEY_TIME)
        // Earlier windows are replaced only when a new time string is present; an empty string
        // keeps them.
        if (!TextUtils.isEmpty(times)) {
            mTimes.clear()
            val timeStrings = times.split(StringFog.decrypt("").toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            for (timeString in timeStrings) {
                val periodTime = FunctionPeriodTime()
                periodTime.parseTime(timeString)
                // Windows that fail to parse are dropped, so a string with no valid window leaves
                // mTimes empty, and then no time is showable.
                if (periodTime.isValidTime) {
                    mTimes.add(periodTime)
                }
            }
        }
    }

    /**
     * Maps -1 to Int.MAX_VALUE so a count compared against it never reaches the cap.
     */
    fun getDailyLimit(): Int {
        return if (dailyLimit == INVALID_VALUE) {
            Int.MAX_VALUE
        } else {
            dailyLimit
        }
    }

    /**
     * Returns the first window that contains the hour and minute of the given time, or null when
     * none does, including when mTimes is empty.
     */
    private fun inPeriodTime(time: Long): FunctionPeriodTime? {
        val unitTime = updateCurrentTime(time)
        for (periodTime in mTimes) {
            if (periodTime.isInPeriodTime(unitTime)) {
                if (TLog.DBG) {
                    TLog.i(TAG, StringFog.decrypt("") + unitTime + StringFog.decrypt("") + mTimes)
                }
                return periodTime
            }
        }
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + unitTime + StringFog.decrypt("") + mTimes)
        }
        return null
    }

    /**
     * Only hour and minute are copied, in the default time zone of Calendar.getInstance(), so
     * windows match the same time of day on any date.
     */
    private fun updateCurrentTime(time: Long): FunctionUnitTime {
        CALENDAR.timeInMillis = time
        val hour = CALENDAR.get(Calendar.HOUR_OF_DAY)
        val minute = CALENDAR.get(Calendar.MINUTE)
        CURRENT_TIME.mHour = hour
        CURRENT_TIME.mMinute = minute
        return CURRENT_TIME
    }

    fun isShowable(time: Long): Boolean {
        // Must run before DAY_OF_WEEK is read. inPeriodTime sets the same time again, so the
        // weekday below refers to the given timestamp.
        CALENDAR.timeInMillis = time
        val periodTime = inPeriodTime(time)
        // Maps Calendar's Sunday-first week to Monday = 1 ... Sunday = 7
        val week = (CALENDAR.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        return periodTime != null && inSupportWeek(week)
    }

    /**
     * A linear scan of the set, logging in debug builds whether the day matched.
     */
    private fun inSupportWeek(week: Int): Boolean {
        for (w in weekDays) {
            if (w == week) {
                if (TLog.DBG) {
                    TLog.i(TAG, StringFog.decrypt("") + week + StringFog.decrypt("") + weekDays)
                }
                return true
            }
        }
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + week + StringFog.decrypt("") + weekDays)
        }
        return false
    }


}

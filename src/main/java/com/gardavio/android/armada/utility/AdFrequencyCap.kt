/*
 * Keeps a show counter, a click counter and a timestamp for each key in one private
 * SharedPreferences file, and uses them to decide whether an ad may be shown. recordShow asks
 * canShow first and counts the show only when it is allowed, while recordClick always counts. Both
 * call decay before incrementing, which cuts both counters once they are large. canShow blocks
 * when shows lead clicks by limit, and once windowMillis has passed since the stored timestamp it
 * zeroes both counters. Each stored key is the module key plus a suffix, and every write uses
 * commit.
 */
package com.gardavio.android.armada.utility

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.gold.miner.mania.StringFog
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * 基于曝光与点击次数的展示频率限制
 */
class AdFrequencyCap private constructor(context: Context) {

    /**
     * Opened from the application context, so the singleton does not hold on to the caller's
     * context.
     */
    private val prefs: SharedPreferences

    init {
        prefs = context.applicationContext
            .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    fun recordShow(moduleAppKey: String) {
        val appShow = getShowCount(moduleAppKey)
        val appClick = getClickCount(moduleAppKey)
        if (debugEnabled) {
            Log.i(
                TAG,
                StringFog.decrypt("") + moduleAppKey + StringFog.decrypt("") + appShow +
                    StringFog.decrypt("") + appClick
            )
        }
        // A blocked show is not counted, so the show count stops growing at the click count plus
        // limit until a click or a reset.
        if (!canShow(moduleAppKey)) {
            return
        }
        decay(moduleAppKey, appShow, appClick)
        val newCount = getShowCount(moduleAppKey) + 1
        setShowCount(moduleAppKey, newCount)
    }

    fun setShowCount(moduleAppKey: String, count: Int) {
        val key = withShowSuffix(moduleAppKey)
        if (debugEnabled) {
            Log.i(TAG, StringFog.decrypt("") + key + StringFog.decrypt("") + count)
        }
        // commit writes synchronously and finishes before this method returns, unlike apply.
        prefs.edit().putInt(key, count).commit()
    }

    /**
     * 曝光与点击次数均达到阈值时，两者同时减去衰减量
     */
    private fun decay(moduleAppKey: String, appShow: Int, appClick: Int) {
        // Example: 120 shows and 105 clicks give a minimum of 105, which is at least 100, so both
        // counters drop by 70 to 50 and 35. The gap of 15 is kept, so canShow's decision does not
        // change.
        val appCount = min(appShow, appClick)
        if (debugEnabled) {
            Log.i(TAG, StringFog.decrypt("") + appShow + StringFog.decrypt("") + appClick)
        }
        if (appCount >= decayThreshold) {
            setShowCount(moduleAppKey, appShow - decayAmount)
            setClickCount(moduleAppKey, appClick - decayAmount)
        }
    }

    fun recordClick(moduleAppKey: String) {
        val curShow = getShowCount(moduleAppKey)
        val curClick = getClickCount(moduleAppKey)
        if (debugEnabled) {
            Log.i(
                TAG,
                StringFog.decrypt("") + moduleAppKey + StringFog.decrypt("") + curShow +
                    StringFog.decrypt("") + curClick
            )
        }
        // Clicks are never blocked. Decay runs before the increment, so the new click is added to
        // the reduced count.
        decay(moduleAppKey, curShow, curClick)
        val newCount = getClickCount(moduleAppKey) + 1
        setClickCount(moduleAppKey, newCount)
    }

    /**
     * 曝光次数超出点击次数达到上限时不可展示；超过时间窗口后重置计数
     */
    fun canShow(moduleAppKey: String): Boolean {
        val appShowCount = getShowCount(moduleAppKey)
        val appClickCount = getClickCount(moduleAppKey)
        // Example with limit 3: 5 shows and 2 clicks give a gap of 3, so the ad is blocked. 4
        // shows and 2 clicks still pass.
        val showCap = (appShowCount - appClickCount) >= limit
        if (showCap) {
            if (debugEnabled) {
                Log.i(TAG, StringFog.decrypt("") + moduleAppKey)
            }
            val time = getTimestamp(moduleAppKey)
            val currTime = System.currentTimeMillis()
            // The counters reset only when a timestamp exists and at least windowMillis (three
            // days) have passed since it. This call still returns false, and the next call sees
            // zeroed counts and allows the show.
            if (time > 0 && !((currTime - time) < windowMillis)) {
                setShowCount(moduleAppKey, 0)
                setClickCount(moduleAppKey, 0)
                setTimestamp(moduleAppKey, currTime)
            }
            // When the cap is first hit, the window starts now. While the ad stays blocked the
            // time is not rewritten, so the window counts from the first block. Allowed shows
            // never clear the timestamp.
            if (time <= 0) {
                setTimestamp(moduleAppKey, currTime)
            }
            return false
        } else {
            if (debugEnabled) {
                Log.i(
                    TAG,
                    StringFog.decrypt("") + moduleAppKey + StringFog.decrypt("") + appShowCount +
                        StringFog.decrypt("") + appClickCount
                )
            }
            return true
        }
    }

    fun getTimestamp(moduleAppKey: String): Long {
        val key = withTimeSuffix(moduleAppKey)
        return prefs.getLong(key, 0)
    }

    fun setTimestamp(moduleAppKey: String, time: Long) {
        val key = withTimeSuffix(moduleAppKey)
        prefs.edit().putLong(key, time).commit()
    }

    fun getShowCount(moduleAppKey: String): Int {
        val key = withShowSuffix(moduleAppKey)
        return prefs.getInt(key, 0)
    }

    fun getClickCount(moduleAppKey: String): Int {
        val key = withClickSuffix(moduleAppKey)
        return prefs.getInt(key, 0)
    }

    fun setClickCount(moduleAppKey: String, count: Int) {
        val key = withClickSuffix(moduleAppKey)
        if (debugEnabled) {
            Log.i(TAG, StringFog.decrypt("") + key + StringFog.decrypt("") + count)
        }
        prefs.edit().putInt(key, count).commit()
    }

    companion object {
        private val TAG = AdFrequencyCap::class.java.simpleName

        private const val debugEnabled = false

        private var instance: AdFrequencyCap? = null

        private var prefsName = StringFog.decrypt("")

        @JvmField
        val keyPrefix = StringFog.decrypt("")

        private var showSuffix = StringFog.decrypt("")

        private var clickSuffix = StringFog.decrypt("")

        private var timeSuffix = StringFog.decrypt("")

        /**
         * Decay starts only when both counters have reached 100, and it removes 70 from each.
         */
        private var decayThreshold = 100

        private var decayAmount = 70

        /**
         * The largest allowed lead of shows over clicks; reaching this lead makes canShow return
         * false.
         */
        private var limit = 3

        private val windowMillis = TimeUnit.DAYS.toMillis(3)

        private fun withShowSuffix(appKey: String) = "$appKey$showSuffix"

        private fun withClickSuffix(appKey: String) = "$appKey$clickSuffix"

        private fun withTimeSuffix(appKey: String) = "$appKey$timeSuffix"

        /**
         * @return 返回一个单例
         */
        @JvmStatic
        fun getInstance(context: Context): AdFrequencyCap {
            if (instance == null) {
                synchronized(AdFrequencyCap::class.java) {
                    // The second check inside the lock stops two threads that both saw null from
                    // each creating an instance. Only the first caller's context is ever used.
                    if (instance == null) {
                        instance = AdFrequencyCap(context)
                    }
                }
            }
            return instance!!
        }
    }
}

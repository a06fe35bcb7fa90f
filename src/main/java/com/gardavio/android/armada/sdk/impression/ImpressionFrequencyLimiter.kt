/*
 * Caps how often an ad may be shown or clicked for a placement, channel and optional variant,
 * using timestamps stored in tables behind ImpClkContentProvider. Impression and click times are
 * loaded once per key into an in-memory list. The record methods append to that list, and the
 * check methods copy, prune and sort it, so a record call is seen by later checks on the same
 * instance without another query. Event and other-event methods skip the cache and query the
 * provider every time.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.gardavio.android.armada.utility.Clock
import com.gold.miner.mania.StringFog
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Impression & Click Frequency Limiter, persisted through a content provider so the data survives an app restart.
 *
 * 1. Limits the number of impressions/clicks within the expiry window.
 *
 * 2. Compares the time interval between the current impression/click and the most recent
 * impression/click with a specified value; rejects it if the interval is shorter than that value.
 */
internal class ImpressionFrequencyLimiter(private val context: Context) {

    companion object {
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
        internal fun getExecutor() = executor
        /**
         * Turns timeWindow seconds into milliseconds, e.g. 30 gives 30,000; because it is a Long,
         * the product cannot overflow Int.
         */
        private var secondMillis = 1000L
        /**
         * 86,400,000 ms, a 24-hour window: times older than now minus this are pruned from lists
         * and used as the delete threshold when recording.
         */
        private var expiryMillis = 86400 * 1000L
    }


    /**
     * Cache key for both maps; an empty variantId still yields a key, so variant-less calls share
     * one list per placement and channel.
     */
    private fun buildKey(placementId: String, channelId: String, variantId: String): String = placementId + StringFog.decrypt("") + channelId + StringFog.decrypt("") + variantId

    /**
     * Drops times strictly below the threshold, so one equal to it survives; e.g. threshold 1000
     * turns [900, 1000, 1500] into [1000, 1500]. Matches are collected first because removing
     * while iterating a LinkedList would throw ConcurrentModificationException.
     */
    private fun removeBefore(impressionTimes: LinkedList<Long>, beforeTimeMillis: Long) {
        val toRemove = ArrayList<Long>()
        for (impressionTime in impressionTimes) {
            if (impressionTime < beforeTimeMillis) {
                toRemove.add(impressionTime)
            }
        }
        impressionTimes.removeAll(toRemove)
    }

    /**
     * Impression times per buildKey key, owned by this instance; each list is filled from the
     * provider once and then only changed in memory, so rows written later by another instance are
     * not seen.
     */
    private val primaryTimes = HashMap<String, LinkedList<Long>>()

    private fun loadPrimaryTimes(placementId: String, channelId: String, variantId: String): LinkedList<Long> {
        val key = buildKey(placementId, channelId, variantId)
        // A hit returns the cached list itself, not a copy; recordImpression relies on that to
        // append in place.
        val impressionTimes = primaryTimes[key]
        if (null != impressionTimes) {
            return impressionTimes
        }

        val impressionTimes1 = LinkedList<Long>()
        val uri = ImpClkContentProvider.impressionUri(context)
        val projection = arrayOf(StringFog.decrypt(""))
        val where: String
        val args: Array<String>
        // A non-empty variant adds a third selection argument; an empty one uses a two-argument
        // selection.
        if (!TextUtils.isEmpty(variantId)) {
            where = StringFog.decrypt("")
            args = arrayOf(placementId, channelId, variantId)
        } else {
            where = StringFog.decrypt("")
            args = arrayOf(placementId, channelId)
        }
        var cursor: Cursor? = null
        try {
            // A failing query is only logged; the cursor stays null and an empty list is cached
            // below, so that key is not queried again on this instance.
            cursor = context.contentResolver.query(uri, projection, where, args, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                try {
                    do {
                        // Column 0 is the only projected column, read as milliseconds; an
                        // exception mid-read keeps the times already added.
                        val impTime = cursor.getLong(0)
                        impressionTimes1.add(impTime)
                    } while (cursor.moveToNext())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cursor.close()
        }
        primaryTimes[key] = impressionTimes1
        return impressionTimes1
    }

    @JvmOverloads
    fun recordImpression(placementId: String, channelId: String, variantId: String = "") {
        val nowMillis = Clock.currentTimeMillis()
        val expiryThreshold = nowMillis - expiryMillis
        val impressionTimes = loadPrimaryTimes(placementId, channelId, variantId)
        impressionTimes.add(nowMillis)
        removeBefore(impressionTimes, expiryThreshold)

        val uri = ImpClkContentProvider.impressionUri(context)
        val values = ContentValues()
        values.put(StringFog.decrypt(""), placementId)
        values.put(StringFog.decrypt(""), channelId)
        values.put(StringFog.decrypt(""), variantId)
        values.put(StringFog.decrypt(""), nowMillis)
        context.contentResolver.insert(uri, values)
        // The delete selection is a fixed string with the threshold appended and no arguments.
        val where = StringFog.decrypt("") + expiryThreshold
        context.contentResolver.delete(uri, where, null)
    }

    /**
     * Click counterpart of primaryTimes, filled from clickUri with the same caching rules.
     */
    private val secondaryTimes = HashMap<String, LinkedList<Long>>()

    private fun loadSecondaryTimes(placementId: String, channelId: String, variantId: String): LinkedList<Long> {
        val key = buildKey(placementId, channelId, variantId)
        val clickTimes = secondaryTimes[key]
        if (null != clickTimes) {
            return clickTimes
        }

        val clickTimes1 = LinkedList<Long>()
        val uri = ImpClkContentProvider.clickUri(context)
        val projection = arrayOf(StringFog.decrypt(""))
        val where: String
        val args: Array<String>
        if (!TextUtils.isEmpty(variantId)) {
            where = StringFog.decrypt("")
            args = arrayOf(placementId, channelId, variantId)
        } else {
            where = StringFog.decrypt("")
            args = arrayOf(placementId, channelId)
        }
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, projection, where, args, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                try {
                    do {
                        val clickTime = cursor.getLong(0)
                        clickTimes1.add(clickTime)
                    } while (cursor.moveToNext())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cursor.close()
        }
        secondaryTimes[key] = clickTimes1
        return clickTimes1
    }

    @JvmOverloads
    fun recordClick(placementId: String, channelId: String, variantId: String = "") {
        val nowMillis = Clock.currentTimeMillis()
        val expiryThreshold = nowMillis - expiryMillis
        val clickTimes = loadSecondaryTimes(placementId, channelId, variantId)
        clickTimes.add(nowMillis)
        removeBefore(clickTimes, expiryThreshold)

        val uri = ImpClkContentProvider.clickUri(context)
        val values = ContentValues()
        values.put(StringFog.decrypt(""), placementId)
        values.put(StringFog.decrypt(""), channelId)
        values.put(StringFog.decrypt(""), variantId)
        values.put(StringFog.decrypt(""), nowMillis)
        context.contentResolver.insert(uri, values)
        val where = StringFog.decrypt("") + expiryThreshold
        context.contentResolver.delete(uri, where, null)
    }

    /**
     * Read impression times and compare the new ad with them, and finally decide whether this impression
     * is allowed.
     *
     * 1. Limits the number of impressions within the expiry window
     *
     * 2. Compares the time interval between the current impression and the most recent
     * impression with a specified value; rejects the impression if the interval is shorter.
     *
     * @param   placementId Aim placement id
     * @param   limited The allowed count within the expiry window (no limit if not positive)
     * @param   timeWindow The minimum interval since the last impression (in seconds)
     */
    fun isImpressionAllowed(placementId: String, channelId: String, variantId: String,
                            limited: Int, timeWindow: Int): Boolean {
        val expiryThreshold = Clock.currentTimeMillis() - expiryMillis
        val persistedImpressionTimes = loadPrimaryTimes(placementId, channelId, variantId)
        // Works on a copy so pruning here does not shrink the cached list; only recordImpression
        // prunes the cache.
        val impressionTimes = LinkedList(persistedImpressionTimes)
        removeBefore(impressionTimes, expiryThreshold)
        if (impressionTimes.isEmpty()) {
            return true
        }
        // The query asks for no sort order, so sorting is what makes last the newest time.
        Collections.sort(impressionTimes)
        val impressionCount = impressionTimes.size
        val lastImpression = impressionTimes.last
        val nowMillis = Clock.currentTimeMillis()
        val diff = nowMillis - lastImpression
        // Interval check comes before the count check. With timeWindow 60 and limited 3, times at
        // now-120s and now-300s give diff 120,000 ≥ 60,000 and count 2 < 3, so allowed; adding one
        // at now-30s gives diff 30,000, so rejected. A non-positive last time skips this check.
        if (lastImpression > 0 && diff < timeWindow * secondMillis) {
            return false
        }
        // Only times inside the 24-hour window are counted; limited of 0 or less disables this
        // check.
        return !(limited > 0 && impressionCount >= limited)
    }

    /**
     * Empty variantId selects the two-argument query and the variant-less cache key.
     */
    fun isImpressionAllowed(placementId: String, channelId: String, limited: Int, timeWindow: Int)
            : Boolean = isImpressionAllowed(placementId, channelId, "", limited, timeWindow)

    /**
     * Same rules as isImpressionAllowed against the click cache: copy, prune, sort, interval
     * check, then count check.
     */
    fun isClickAllowed(placementId: String, channelId: String, variantId: String,
                       limited: Int, timeWindow: Int): Boolean {
        val expiryThreshold = Clock.currentTimeMillis() - expiryMillis
        val persistedClickTimes = loadSecondaryTimes(placementId, channelId, variantId)
        val clickTimes = LinkedList(persistedClickTimes)
        removeBefore(clickTimes, expiryThreshold)
        if (clickTimes.isEmpty()) {
            return true
        }
        Collections.sort(clickTimes)
        val clickCount = clickTimes.size
        val lastClick = clickTimes.last
        val nowMillis = Clock.currentTimeMillis()
        val diff = nowMillis - lastClick
        if (lastClick > 0 && diff < timeWindow * secondMillis) {
            return false
        }
        return !(limited > 0 && clickCount >= limited)
    }

    fun isClickAllowed(placementId: String, channelId: String, limited: Int, timeWindow: Int) = isClickAllowed(placementId, channelId, "", limited, timeWindow)

    /**
     * Deletes from the event table only, matching placement, channel and a non-empty variant; the
     * impression and click caches are left unchanged.
     */
    fun removeRecords(placementId: String, channelId: String, variantId: String) {
        val uri = ImpClkContentProvider.eventUri(context)
        val where: String
        val args: Array<String>
        if (!TextUtils.isEmpty(variantId)) {
            where = StringFog.decrypt("")
            args = arrayOf(placementId, channelId, variantId)
        } else {
            where = StringFog.decrypt("")
            args = arrayOf(placementId, channelId)
        }
        context.contentResolver.delete(uri, where, args)
    }

    /**
     * Takes channelId before placementId, unlike the impression and click methods. A null userId
     * is stored as an empty string; each call inserts a row, then issues a threshold delete.
     */
    fun recordEvent(channelId: String, placementId: String, userId: String?) {
        val userIdOrEmpty = userId ?: ""
        val nowMillis = Clock.currentTimeMillis()
        val expiryThreshold = nowMillis - expiryMillis

        val uri = ImpClkContentProvider.eventUri(context)
        val values = ContentValues()
        values.put(StringFog.decrypt(""), channelId)
        values.put(StringFog.decrypt(""), placementId)
        values.put(StringFog.decrypt(""), userIdOrEmpty)
        values.put(StringFog.decrypt(""), nowMillis)
        context.contentResolver.insert(uri, values)
        val where = StringFog.decrypt("") + expiryThreshold
        context.contentResolver.delete(uri, where, null)
    }

    /**
     * Reads one integer from column 0 of the first row for rows after now minus timePeriodMillis;
     * true only when it is positive and at least count, so count 0 or less still needs one row.
     * E.g. count 3 over 3,600,000 ms is true when the value is 3 or more.
     */
    fun hasRecentCount(channelId: String, placementId: String, userId: String?, count: Int, timePeriodMillis: Long): Boolean {
        val nowMillis = Clock.currentTimeMillis()
        val threshold = nowMillis - timePeriodMillis
        val uri = ImpClkContentProvider.eventUri(context)
        val projection = arrayOf(StringFog.decrypt(""))
        val where: String
        val args: Array<String>
        // userId!! below cannot fail, since a non-empty check implies non-null; null or empty
        // userId uses the two-argument selection.
        if (!TextUtils.isEmpty(userId)) {
            where = StringFog.decrypt("") + threshold
            args = arrayOf(channelId, placementId, userId!!)
        } else {
            where = StringFog.decrypt("") + threshold
            args = arrayOf(channelId, placementId)
        }
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, projection, where, args, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                try {
                    val totalCount = cursor.getInt(0)
                    if (totalCount > 0 && totalCount >= count) {
                        // Closed here because the early return skips the close below.
                        cursor.close()
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cursor.close()
        }
        return false
    }

    /**
     * Same as recordEvent but writes to otherEventUri.
     */
    fun recordOtherEvent(channelId: String, placementId: String, userId: String?) {
        val userIdOrEmpty = userId ?: ""
        val nowMillis = Clock.currentTimeMillis()
        val expiryThreshold = nowMillis - expiryMillis

        val uri = ImpClkContentProvider.otherEventUri(context)
        val values = ContentValues()
        values.put(StringFog.decrypt(""), channelId)
        values.put(StringFog.decrypt(""), placementId)
        values.put(StringFog.decrypt(""), userIdOrEmpty)
        values.put(StringFog.decrypt(""), nowMillis)
        context.contentResolver.insert(uri, values)
        val where = StringFog.decrypt("") + expiryThreshold
        context.contentResolver.delete(uri, where, null)
    }

    /**
     * Returns the integer in column 0 of the first row for the other-event table since now minus
     * timePeriodMillis, or 0 when the query fails, finds no rows or cannot be read.
     */
    fun countRecent(channelId: String, placementId: String, userId: String?, timePeriodMillis: Long): Int {
        val nowMillis = Clock.currentTimeMillis()
        val threshold = nowMillis - timePeriodMillis
        val uri = ImpClkContentProvider.otherEventUri(context)
        val projection = arrayOf(StringFog.decrypt(""))
        val where: String
        val args: Array<String>
        if (!TextUtils.isEmpty(userId)) {
            where = StringFog.decrypt("") + StringFog.decrypt("") + threshold
            args = arrayOf(channelId, placementId, userId!!)
        } else {
            where = StringFog.decrypt("") + StringFog.decrypt("") + threshold
            args = arrayOf(channelId, placementId)
        }
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, projection, where, args, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var count = 0
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                try {
                    count = cursor.getInt(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cursor.close()
        }
        return count
    }

}

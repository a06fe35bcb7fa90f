/*
 * Decides whether an ad placement key may request or show, from per-key PolicyStatus limits and a
 * one-day, in-memory history of events per PolicyEvent type. Policies come from materialSettings
 * at construction, or from two built-in entries, and setPolicies can replace them later.
 * recordEvent and removeEvents change the in-memory lists under the object lock, then copy the
 * change to a content provider on a background handler thread. The cache is first filled from that
 * provider when it is first accessed. canShow and checkLimit write each figure they look up into
 * the caller's params map and return false at the first exceeded limit.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.gold.miner.mania.StringFog
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class FrequencyPolicy(val context: Context, val materialSettings: IMaterialSettings) {

    /**
     * A key with no entry has no limits: canShow and checkLimit return true for it.
     */
    private val policies = mutableMapOf<String, PolicyStatus>()

    // Events of the last day per type, loaded from the content provider and kept sorted by time.
    private val eventCacheLazy = lazy {
        // Each PolicyEvent gets its list before its query runs, so a failed or null query still
        // leaves an empty list and later eventCache[event] lookups do not return null.
        HashMap<PolicyEvent, LinkedList<PolicyRecord>>()
            .apply {
                PolicyEvent.values()
                    .forEach { event ->
                        this[event] = LinkedList()
                        // An exception while loading one event type is printed and skipped.
                        // Records already added for that type stay, and the other types still
                        // load.
                        try {
                            // The selection appends a cutoff of now minus one day, so only the
                            // last 24 hours are read. Columns are read back by position 0 to 4 as
                            // key, label, count, value and time.
                            context.contentResolver.query(
                                event.getUri(context),
                                arrayOf(
                                    StringFog.decrypt(""), StringFog.decrypt(""),
                                    StringFog.decrypt(""), StringFog.decrypt(""),
                                    StringFog.decrypt("")
                                ),
                                StringFog.decrypt("") + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)),
                                null,
                                StringFog.decrypt("")
                            )?.let {
                                // An empty cursor skips the loop but is still closed.
                                if (it.moveToFirst()) {
                                    do {
                                        val key = it.getString(0)
                                        val label = it.getString(1)
                                        val count = it.getInt(2)
                                        val value = it.getString(3)
                                        val time = it.getLong(4)
                                        this[event]?.add(PolicyRecord(key, label, count, value, time))
                                    } while (it.moveToNext())
                                }
                                it.close()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
            }
    }

    /**
     * Provider writes from recordEvent and removeEvents are posted to this single thread, so they
     * run one after another in posting order, off the caller's thread.
     */
    private val handlerLazy = lazy {
        val thread = HandlerThread(StringFog.decrypt(""))
        thread.start()
        Handler(thread.looper)
    }

    /**
     * An accepted policy string is reported through sDataCollect and parsed into policies.
     * Otherwise a different report is recorded and two built-in entries are installed.
     */
    init {
        val policyStr = materialSettings.policy
        if (policyStr != null && !TextUtils.isEmpty(policyStr) && PolicyLoader.isResponseOk(policyStr)) {
            run {
                val data = HashMap<String, String>()
                data[StringFog.decrypt("")] = policyStr!!
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), data)
            }
            policies.putAll(PolicyLoader.parsePolicies(policyStr))
        } else {
            val data = HashMap<String, String>()
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), data)
            // With these values, checkLimit blocks this key at 2 FastClick events in a day, 25
            // Request events within 1800 s, a matching request under 15 s ago, 40 impressions in a
            // day or 20 clicks in a day. A timestamp of 1 only switches the fast-click check on.
            policies[StringFog.decrypt("")] = PolicyStatus().apply {
                timestamp = 1
                count = 2
                slots.add(PolicyStatus.Slot().apply {
                    time = 1800
                    hits = 25
                })
                bytes = 15
                limit = 40
                level = 20
            }

            // This entry only caps impressions, at 60 per day.
            policies[StringFog.decrypt("")] = PolicyStatus().apply {
                limit = 60
            }
        }

        // A remote fetch starts only when sUtility has a token. Its result is handled inside
        // PolicyLoader.
        if (ArmadaManager.sUtility?.token != null) {
            PolicyLoader.requestPolicy(context, materialSettings)
        }
    }

    /**
     * Returns the live mutable map itself, so callers' changes affect later checks.
     */
    fun getPolicies() =
        policies

    /**
     * Replaces every key. Keys left out of the new map stop being limited.
     */
    fun setPolicies(policies: Map<String, PolicyStatus>) {
        synchronized(this) {
            this.policies.clear()
            this.policies.putAll(policies)
        }
    }

    /**
     * Gives 0 when the key has no policy or its timestamp is unset.
     */
    fun getDuration(key: String) =
        policies[key]?.timestamp ?: 0L

    /**
     * Runs a shorter sequence than checkLimit: fast clicks, then daily impressions, then daily
     * clicks. It does no slot or minimum-gap check. For example, with limit 60 and 60 impressions
     * in the last day, it returns false.
     */
    fun canShow(
        key: String,
        location: Int,
        reason: String,
        adPlatform: String,
        params: HashMap<String, Any>
    ): Boolean {
        val policy = policies[key]
        // An unknown key is flagged false in params and allowed.
        if (policy == null) {
            params[StringFog.decrypt("")] = false
            return true
        }
        params[StringFog.decrypt("")] = true
        params[StringFog.decrypt("")] = policy.limit
        params[StringFog.decrypt("")] = policy.level
        params[StringFog.decrypt("")] = policy.count
        params[StringFog.decrypt("")] = policy.timestamp
        params[StringFog.decrypt("")] = policy.bytes
        params[StringFog.decrypt("")] = policy.slots.toString()

        // Both fields must be positive. The window is one day whatever the timestamp value is.
        if (policy.timestamp > 0L && policy.count > 0) {
            val fastHits =
                countEvents(PolicyEvent.FastClick, key, TimeUnit.DAYS.toMillis(1))
            params[StringFog.decrypt("")] = fastHits
            if (fastHits >= policy.count) {
                params[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        if (policy.limit > 0) {
            val imps =
                countEvents(PolicyEvent.Impression, key, TimeUnit.DAYS.toMillis(1))
            params[StringFog.decrypt("")] = imps
            if (imps >= policy.limit) {
                params[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        if (policy.level > 0) {
            val clicks =
                countEvents(PolicyEvent.Click, key, TimeUnit.DAYS.toMillis(1))
            params[StringFog.decrypt("")] = clicks
            if (clicks >= policy.level) {
                params[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }
        return true
    }

    /**
     * Checks in this order: fast clicks, request slots, minimum gap, daily impressions, daily
     * clicks. It stops at the first failure, after storing a reason in params.
     */
    fun checkLimit(
        key: String,
        location: Int,
        reason: String,
        adPlatform: String,
        params: HashMap<String, Any>
    ): Boolean {
        val policy = policies[key]
        if (policy == null) {
            params[StringFog.decrypt("")] = false
            return true
        }
        params[StringFog.decrypt("")] = true
        params[StringFog.decrypt("")] = policy.limit
        params[StringFog.decrypt("")] = policy.level
        params[StringFog.decrypt("")] = policy.count
        params[StringFog.decrypt("")] = policy.timestamp
        params[StringFog.decrypt("")] = policy.bytes
        params[StringFog.decrypt("")] = policy.slots.toString()

        if (ArmadaManager.sDebugMode)
            AppLog.logWarn(StringFog.decrypt("") + key + StringFog.decrypt(""))

        if (policy.timestamp > 0L && policy.count > 0) {
            val fastHits =
                countEvents(PolicyEvent.FastClick, key, TimeUnit.DAYS.toMillis(1))
            if (ArmadaManager.sDebugMode)
                AppLog.logWarn(key + StringFog.decrypt("") + fastHits + StringFog.decrypt(""))

            params[StringFog.decrypt("")] = fastHits

            if (fastHits >= policy.count) {
                params[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        // Each slot is a sliding window of slot.time seconds over this key's Request events, and
        // every slot must stay under its hits. For example, time 1800 and hits 25 block once 25
        // requests fall in the last 30 minutes.
        if (policy.slots.isNotEmpty()) {
            for (slot in policy.slots) {
                if (slot.time > 0L && slot.hits > 0) {
                    val perSlotHits =
                        countEvents(PolicyEvent.Request, key, slot.time * 1000L)
                    if (ArmadaManager.sDebugMode)
                        AppLog.logWarn(
                            key + StringFog.decrypt("") + perSlotHits + StringFog.decrypt("") + slot.time
                        )

                    params[StringFog.decrypt("")] = perSlotHits

                    if (perSlotHits >= slot.hits) {
                        params[StringFog.decrypt("")] = StringFog.decrypt("")
                        return false
                    }
                }
            }
        }

        // Minimum gap in seconds between two requests of the same location, reason and platform.
        if (policy.bytes > 0L) {
            // Matches on location, reason and adPlatform rather than on key. With bytes 15 and a
            // last request 9000 ms ago, 9000 < 15000, so it returns false.
            val lastTime = getLastEventTime(PolicyEvent.Request, location, reason, adPlatform)
            val diff = System.currentTimeMillis() - lastTime

            if (ArmadaManager.sDebugMode)
                AppLog.logWarn(
                    key + " " + adPlatform + StringFog.decrypt("") + diff + StringFog.decrypt("")
                )

            params[StringFog.decrypt("")] = diff

            // A lastTime of 0 means no earlier request. The guard lets that pass, even though diff
            // is then the whole epoch time.
            if (lastTime > 0 && diff < policy.bytes * 1000L) {
                params[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        if (policy.limit > 0) {
            val imps =
                countEvents(PolicyEvent.Impression, key, TimeUnit.DAYS.toMillis(1))

            if (ArmadaManager.sDebugMode)
                AppLog.logWarn(key + StringFog.decrypt("") + imps + StringFog.decrypt(""))

            params[StringFog.decrypt("")] = imps

            if (imps >= policy.limit) {
                params[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        if (policy.level > 0) {
            val clicks =
                countEvents(PolicyEvent.Click, key, TimeUnit.DAYS.toMillis(1))

            if (ArmadaManager.sDebugMode)
                AppLog.logWarn(key + StringFog.decrypt("") + clicks + StringFog.decrypt(""))

            params[StringFog.decrypt("")] = clicks

            if (clicks >= policy.level) {
                params[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }
        return true
    }

    /**
     * Walks from newest to oldest and stops at the first record at or before the cutoff. This
     * relies on each list being in ascending time order. Only records with a matching key are
     * counted, and a record exactly at the cutoff is excluded.
     */
    fun countEvents(event: PolicyEvent, key: String, duration: Long): Int {
        var count = 0
        synchronized(this) {
            val now = System.currentTimeMillis()
            val target = now - duration
            val events = eventCache[event]
            events?.descendingIterator()
                ?.apply {
                    while (hasNext()) {
                        val record = next()
                        val time = record.time
                        if (time > target && record.key == key) {
                            count++
                        } else if (time <= target) {
                            break
                        }
                    }
                }
        }
        return count
    }

    /**
     * Uses the same backward walk as countEvents, but matches location, reason and adPlatform
     * against the record's count, value and label fields.
     */
    fun countMatchingEvents(
        event: PolicyEvent,
        location: Int,
        reason: String,
        adPlatform: String,
        duration: Long
    ): Int {
        var count = 0
        synchronized(this) {
            val target = System.currentTimeMillis() - duration
            eventCache[event]?.descendingIterator()?.apply {
                while (hasNext()) {
                    val record = next()
                    val time = record.time
                    if (time > target && record.count == location
                        && record.value == reason && record.label == adPlatform
                    ) {
                        count++
                    } else if (time <= target) {
                        break
                    }
                }
            }
        }
        return count
    }

    // Time of the newest matching event, or 0 if there is none.
    fun getLastEventTime(event: PolicyEvent, location: Int, reason: String, adPlatform: String): Long =
        synchronized(this) {
            // Scans the whole list from newest, with no time cutoff. The inner return exits
            // getLastEventTime itself, so the trailing 0L is reached only when the event has no
            // list.
            eventCache[event]?.run {
                this.descendingIterator().run {
                    var time = 0L
                    while (this.hasNext()) {
                        val record = next()
                        if (record.count == location
                            && record.value == reason && record.label == adPlatform
                        ) {
                            time = record.time
                            break
                        }
                    }
                    return time
                }
            }
            0L
        }

    fun removeEvents(event: PolicyEvent, location: Int, reason: String, adPlatform: String) {
        synchronized(this) {
            eventCache[event]?.let { events ->
                ArrayList<PolicyRecord>().apply {
                    events.forEach {
                        if (it.count == location && it.value == reason && it.label == adPlatform) {
                            add(it)
                        }
                    }
                    events.removeAll(this)
                }
            }
        }

        // The provider delete runs later on the handler thread. Its arguments go in the order
        // location, reason, adPlatform.
        handler.post {
            context.contentResolver.delete(
                event.getUri(context),
                StringFog.decrypt(""),
                arrayOf(location.toString(), reason, adPlatform)
            )
        }
    }

    fun recordEvent(event: PolicyEvent, key: String, label: String, count: Int, value: String) {
        // The timestamp is taken before the lock, so a thread that waited for the lock can hold a
        // slightly older time. insertSorted handles that.
        val record = PolicyRecord(key, label, count, value, System.currentTimeMillis())
        synchronized(this) {
            eventCache[event]
                .also {
                    // Expired records are dropped from the head first, which keeps the list
                    // bounded to about a day.
                    trimExpired(it)
                    insertSorted(it, record)
                }
        }

        handler.post {
            context.contentResolver.insert(event.getUri(context), record.toContentValues())
            // Remove outdated records.
            val expired = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
            // Deletes provider rows older than one day, measured when the posted task runs.
            context.contentResolver.delete(
                event.getUri(context),
                StringFog.decrypt("") + expired, null
            )
        }
    }

    /**
     * Counts leading records older than one day and stops at the first newer one. It then removes
     * that many from the head, because LinkedList.remove() takes the first element. This uses a
     * strict comparison, while countEvents excludes records at the cutoff.
     */
    private fun trimExpired(events: LinkedList<PolicyRecord>?) {
        events?.apply {
            var outdated = 0
            val expire = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
            for (record in this) {
                val time = record.time
                if (time < expire) {
                    outdated++
                } else {
                    break
                }
            }

            if (outdated > 0) {
                for (i in 1..outdated) {
                    this.remove()
                }
            }
        }
    }

    /**
     * Appending is the fast path, since new records usually carry the current time. For example,
     * inserting 25 into times 10, 20, 30 fails the append test and passes the first-element test.
     * The scan then finds index 2, where 30 > 25, giving 10, 20, 25, 30.
     */
    private fun insertSorted(events: LinkedList<PolicyRecord>?, record: PolicyRecord) {
        events?.run {
            val time = record.time
            // A time equal to the last one is appended after it, so equal times keep arrival
            // order.
            if (this.isEmpty() || this.last.time <= time) {
                this.add(record)
            } else if (this.first.time < time) {
                for (index in 0 until this.size) {
                    if (this[index].time > time) {
                        this.add(index, record)
                        break
                    }
                }
            } else {
                // A time at or before the first element goes to the head.
                this.addFirst(record)
            }
        }
    }

    /**
     * The first access runs the provider queries on the calling thread. Kotlin's default lazy is
     * synchronized, so the load happens only once.
     */
    private val eventCache
        get() = eventCacheLazy.value

    /**
     * The first access starts the background thread.
     */
    private val handler
        get() = handlerLazy.value
}

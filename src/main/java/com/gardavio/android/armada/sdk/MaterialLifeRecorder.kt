/*
 * Keeps a persisted list of material life records and reports them as events through the data
 * collector. The public methods only pack their arguments into a Message and post it to a handler
 * on a dedicated HandlerThread, so every read and write of the stored JSON runs in order on that
 * one thread. For each record message the handler loads the list from settings, then adds an
 * entry, reports and removes one, or flushes them all, and writes the whole list back. flushAll
 * also starts a once-a-minute tick that saves the current time as the alive time. A later flush
 * uses that saved time as the report time for leftover records.
 */
package com.gardavio.android.armada.sdk

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.MaterialLivesConfig.MaterialLife
import com.gardavio.android.armada.utility.Clock
import com.gold.miner.mania.StringFog
import com.google.gson.Gson

class MaterialLifeRecorder(
    private val settings: IMaterialSettings,
    private val dataCollector: IArmadaDataCollector
) {

    /**
     * Created in init on a thread that is started and never quit, so the recorder keeps that
     * thread for its whole life.
     */
    private val handler: MaterialLifeHandler

    init {
        val thread = HandlerThread(StringFog.decrypt(""))
        thread.start()
        handler = MaterialLifeHandler(thread.looper, settings, dataCollector)
    }

    /**
     * Validation happens later on the handler thread, where records with a non-positive space or
     * time are silently dropped.
     */
    fun addRecord(
        space: Int, placement: String, searchId: String,
        requestTime: Long, fillTime: Long
    ) {
        val message = Message()
        message.what = MSG_ADD_RECORD
        val messageData = Bundle()
        messageData.putInt(KEY_ID, space)
        messageData.putString(KEY_NAME, placement)
        messageData.putString(KEY_SUB_NAME, searchId)
        messageData.putLong(KEY_START_TIME, requestTime)
        messageData.putLong(KEY_END_TIME, fillTime)
        message.data = messageData
        handler.sendMessage(message)
    }

    fun removeRecord(space: Int, placement: String, searchId: String) {
        val message = Message()
        message.what = MSG_REMOVE_RECORD
        val messageData = Bundle()
        messageData.putInt(KEY_ID, space)
        messageData.putString(KEY_NAME, placement)
        messageData.putString(KEY_SUB_NAME, searchId)
        message.data = messageData
        handler.sendMessage(message)
    }

    /**
     * Posts MSG_REPORT_RECORD. The matching record is reported with EVENT_SOURCE_FILL and then
     * removed, the same steps as removeRecord with a different source.
     */
    fun clearRecord(space: Int, placement: String, searchId: String) {
        val message = Message()
        message.what = MSG_REPORT_RECORD
        val messageData = Bundle()
        messageData.putInt(KEY_ID, space)
        messageData.putString(KEY_NAME, placement)
        messageData.putString(KEY_SUB_NAME, searchId)
        message.data = messageData
        handler.sendMessage(message)
    }

    /**
     * The flush is queued before the first tick, so leftover records are reported with the alive
     * time saved earlier, before a tick overwrites it with now. Each tick reposts itself, so every
     * call to flushAll starts another tick chain.
     */
    fun flushAll() {
        handler.sendEmptyMessage(MSG_FLUSH_ALL)
        handler.sendEmptyMessage(MSG_ALIVE_TICK)
    }

    class MaterialLifeHandler(
        looper: Looper, private val settings: IMaterialSettings,
        private val dataCollector: IArmadaDataCollector
    ) : Handler(looper) {

        /**
         * Every non-tick message reads the stored list, applies one change and saves it back, so
         * the persisted JSON is the only state kept between messages.
         */
        override fun handleMessage(msg: Message) {
            // Periodically stores the current time as the last known alive time.
            if (msg.what == MSG_ALIVE_TICK) {
                val now = Clock.now()
                settings.setAliveTime(now)
                // Reposting keeps the saved alive time at most 60000 ms old while this looper
                // keeps running.
                sendEmptyMessageDelayed(MSG_ALIVE_TICK, 60000L)
                return
            }
            // Flush messages carry no data, so these getters give 0 and null, values the flush
            // branch never reads.
            val bundle = msg.data
            val space = bundle.getInt(KEY_ID)
            val placement = bundle.getString(KEY_NAME)
            val searchId = bundle.getString(KEY_SUB_NAME)
            val requestTime = bundle.getLong(KEY_START_TIME)
            val fillTime = bundle.getLong(KEY_END_TIME)
            var records: MaterialLivesConfig? = null
            val json = settings.readMaterialLife()
            if (json != null) {
                try {
                    val gson = Gson()
                    records = gson.fromJson(json, MaterialLivesConfig::class.java)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
            if (records == null) {
                records = MaterialLivesConfig()
            }
            when (msg.what) {
                MSG_ADD_RECORD -> {
                    // All five values must be present and positive. There is no duplicate check,
                    // so adding the same key twice stores two entries, and findItem later returns
                    // the first.
                    if (space > 0 && placement != null && searchId != null && requestTime > 0 && fillTime > 0) {
                        val item = MaterialLife()
                        item.space = space
                        item.placement = placement
                        item.searchId = searchId
                        item.requestTime = requestTime
                        item.fillTime = fillTime
                        records!!.materialLives.add(item)
                    }
                }
                MSG_REMOVE_RECORD -> {
                    if (space > 0 && placement != null && searchId != null) {
                        // The remove and report branches share the same match, report and remove
                        // steps and differ only in the source string.
                        val item = findItem(records!!, space, placement, searchId)
                        if (item != null) {
                            reportItem(item, EVENT_SOURCE_REMOVE, Clock.now())
                            records.materialLives.remove(item)
                        }
                    }
                }
                MSG_REPORT_RECORD -> {
                    if (space > 0 && placement != null && searchId != null) {
                        val item = findItem(records!!, space, placement, searchId)
                        if (item != null) {
                            reportItem(item, EVENT_SOURCE_FILL, Clock.now())
                            records.materialLives.remove(item)
                        }
                    }
                }
                MSG_FLUSH_ALL -> {
                    // With no saved alive time (0 or less), the records are discarded without
                    // being reported; the list is cleared either way.
                    val lastAliveTime = settings.getLastAliveTime()
                    if (lastAliveTime > 0) {
                        for (item in records!!.materialLives) {
                            reportItem(item, EVENT_SOURCE_FLUSH, lastAliveTime)
                        }
                    }
                    records!!.materialLives.clear()
                }
            }
            // The save runs after every non-tick message, even when nothing changed, for example
            // an add rejected for space 0.
            try {
                val gson = Gson()
                val s = gson.toJson(records)
                settings.saveMaterialLife(s)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

        private fun findItem(
            records: MaterialLivesConfig,
            space: Int, placement: String, searchId: String
        ): MaterialLife? {
            // Matches on space, placement and searchId only; the two times are ignored.
            return records.materialLives.find {
                space == it.space &&
                        placement == it.placement &&
                        searchId == it.searchId
            }
        }

        /**
         * aliveTime is Clock.now() for remove and report, and the last saved alive time for a
         * flush. Records missing a placement, or with any non-positive number, produce no event,
         * and searchId is never sent.
         */
        private fun reportItem(item: MaterialLife, source: String, aliveTime: Long) {
            val space = item.space
            val placement = item.placement
            val requestTime = item.requestTime
            val fillTime = item.fillTime
            if (space > 0 && placement != null && requestTime > 0 && fillTime > 0 && aliveTime > 0) {
                val map = HashMap<String, Any>()
                map.put(KEY_SPACE, space)
                map.put(KEY_PLACEMENT, placement)
                map.put(KEY_START_TIME, requestTime)
                map.put(KEY_END_TIME, fillTime)
                map.put(KEY_ALIVE_TIME, aliveTime)
                map.put(KEY_SOURCE, source)
                dataCollector.recordData(EVENT_TYPE, map)

            }
        }
    }

    companion object {
        /**
         * Message codes for handleMessage. MSG_ALIVE_TICK is checked first because it carries no
         * record data.
         */
        private const val MSG_ADD_RECORD = 1
        private const val MSG_REMOVE_RECORD = 2
        private const val MSG_REPORT_RECORD = 3
        private const val MSG_FLUSH_ALL = 4
        private const val MSG_ALIVE_TICK = 5

        private val EVENT_TYPE = StringFog.decrypt("")

        private val EVENT_SOURCE_REMOVE = StringFog.decrypt("")
        private val EVENT_SOURCE_FILL = StringFog.decrypt("")
        private val EVENT_SOURCE_FLUSH = StringFog.decrypt("")

        /**
         * These are Bundle keys for the messages; KEY_START_TIME and KEY_END_TIME are also reused
         * as keys in the reported event map.
         */
        private val KEY_ID =
            StringFog.decrypt("")
        private val KEY_NAME =
            StringFog.decrypt("")
        private val KEY_SUB_NAME =
            StringFog.decrypt("")
        private val KEY_START_TIME =
            StringFog.decrypt("")
        private val KEY_END_TIME =
            StringFog.decrypt("")

        private val KEY_SOURCE =
            StringFog.decrypt("")
        private val KEY_ALIVE_TIME =
            StringFog.decrypt("")

        private val KEY_SPACE =
            StringFog.decrypt("")
        private val KEY_PLACEMENT =
            StringFog.decrypt("")
    }

}

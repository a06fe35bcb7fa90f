/*
 * Collects facts about one space visit. A receiver registered at construction marks the broadcast
 * as received, callers set source, reason and the resume and pause marks, and setStartTime and
 * setEndTime bound the duration. setEndTime must come last: it unregisters the receiver and sends
 * every field once through ArmadaInitializer.sDataCollect and logcat. Fields changed after that
 * are not reported unless setEndTime is called again.
 */
package com.gardavio.android.armada.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gold.miner.mania.StringFog

/**
 * 记录Armada行为
 */
class ArmadaSpaceSession(private val context: Context, private val spaceId: Int, private val name: String?) {

    companion object {
        private var eventName = StringFog.decrypt("")
        private var spaceIdKey = StringFog.decrypt("")
        private var nameKey = StringFog.decrypt("")
        private var durationKey = StringFog.decrypt("")
        private var receivedKey = StringFog.decrypt("")
        private var resumedKey = StringFog.decrypt("")
        private var pausedKey = StringFog.decrypt("")
        private var reasonKey = StringFog.decrypt("")
        private var sourceKey = StringFog.decrypt("")
        var extraKey = StringFog.decrypt("")
        var extraValue = StringFog.decrypt("")

        private val TAG = ArmadaSpaceSession::class.java.simpleName
    }

    private var startTime: Long = 0
    private var endTime: Long = 0
    private var received = false
    private var resumed = false
    private var paused = false
    private var reason: String? = null
    private var source: String? = null

    /**
     * Marks received only when the action matches and the extra under extraKey equals extraValue;
     * both are public, so other code can change what counts as a match.
     */
    private val receiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            if (StringFog.decrypt("") == intent.action && context != null) {
                val stringExtra = intent.getStringExtra(extraKey)
                if (extraValue == stringExtra) {
                    markReceived()
                }
            }
        }
    }

    fun setSource(source: String) {
        this.source = source
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    fun markReceived() {
        this.received = true
    }

    fun markResumed() {
        this.resumed = true
    }

    fun markPaused() {
        this.paused = true
    }

    fun setReason(reason: String) {
        this.reason = reason
    }

    /**
     * Each call reports again; a repeated call also unregisters an already removed receiver, which
     * the catch in report absorbs.
     */
    fun setEndTime(endTime: Long) {
        this.endTime = endTime
        report()
    }

    private fun report() {
        // unregisterReceiver throws when the receiver is no longer registered; catching it lets
        // the report still be sent.
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If setStartTime was never called, startTime stays 0 and the duration is the raw end
        // timestamp; start 1000 and end 6000 give 5000 ms.
        val duration = endTime - startTime
        val properties = HashMap<String, Any>()
        properties[spaceIdKey] = spaceId
        properties[nameKey] = name ?: ""
        properties[durationKey] = duration
        // The three flags are sent as the strings "true" or "false", while spaceId and duration
        // keep their numeric types.
        properties[receivedKey] = received.toString()
        properties[resumedKey] = resumed.toString()
        properties[pausedKey] = paused.toString()
        properties[reasonKey] = reason ?: StringFog.decrypt("")
        properties[sourceKey] = source ?: ""

        // 内部埋点
        ArmadaInitializer.sDataCollect?.recordInternalData(eventName, properties)

        // 日志
        Log.i(TAG, StringFog.decrypt("") + properties)
    }

    /**
     * Runs after the receiver property is initialized, since Kotlin runs initializers in
     * declaration order. Every constructed session stays registered until report runs.
     */
    init {
        val intentFilter = IntentFilter()
        intentFilter.addAction(StringFog.decrypt(""))
        context.registerReceiver(receiver, intentFilter)
    }
}

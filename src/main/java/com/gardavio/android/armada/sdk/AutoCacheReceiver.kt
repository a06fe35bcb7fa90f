package com.gardavio.android.armada.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the auto-cache alarms that AutoCacheManager sets and registers this receiver for:
 * the "load" alarm at the start of a time window (carries the window end), the "expiry" alarm at
 * its end, and the repeating "cache" alarm.
 */
class AutoCacheReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val slotId = intent.getIntExtra(EXTRA_SPACE, 0)
        if (slotId <= 0) return
        val manager = AutoCacheManager.obtainInstance()
        when (intent.action) {
            ACTION_LOAD -> manager.scheduleCacheAt(context, slotId, intent.getLongExtra(EXTRA_TIME, 0L))
            ACTION_EXPIRY -> manager.updateCacheTime(context, slotId, intent.getLongExtra(EXTRA_TIME, 0L))
            ACTION_CACHE -> manager.runAutoCache(context, slotId)
        }
    }

    companion object {
        const val ACTION_LOAD = "com.gardavio.android.armada.action.AUTO_CACHE_LOAD"
        const val ACTION_EXPIRY = "com.gardavio.android.armada.action.AUTO_CACHE_EXPIRY"
        const val ACTION_CACHE = "com.gardavio.android.armada.action.AUTO_CACHE"
        const val EXTRA_SPACE = "space"
        const val EXTRA_TIME = "time"
    }
}

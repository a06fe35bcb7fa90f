/*
 * Reads battery state from the sticky broadcast matched by batteryFilter into one shared
 * BatteryInfo owned by a process-wide singleton. getBatteryInfo calls refreshIfStale, which
 * re-reads at most once per two-minute window through queryBatteryState and fillFromIntent. Every
 * caller gets the same mutable BatteryInfo object, so a later refresh changes the values earlier
 * callers already hold.
 */
package com.gardavio.android.armada.utility

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gold.miner.mania.StringFog
import com.google.gson.Gson
import java.io.Serializable

class BatteryInfoManager private constructor() {

    private val batteryInfo: BatteryInfo = BatteryInfo()

    private val batteryFilter: IntentFilter = IntentFilter(StringFog.decrypt(""))

    /**
     * Starts at 0, so the first call always queries, because the current time minus 0 far exceeds
     * the interval.
     */
    private var lastUpdateTime: Long = 0L

    companion object {

        /**
         * Default used when an int extra is missing, so -1 means "absent from the intent" while
         * null means "never filled".
         */
        private const val unsetValue: Int = -1

        /**
         * 2 × 60 × 1000 = 120000 ms.
         */
        private const val cacheIntervalMs: Long = 2 * 60 * 1000L

        private val gson = Gson()

        /**
         * The constructor is private, so this synchronized lazy value is the only instance.
         */
        val instance: BatteryInfoManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BatteryInfoManager() }

    }

    private fun refreshIfStale(context: Context) {
        // Example: with the last update at t=0, a call at 90000 ms returns the cached values and a
        // call at 130000 ms queries again. If the clock moves backwards the difference goes
        // negative and the cache is kept.
        if ((System.currentTimeMillis() - lastUpdateTime) < cacheIntervalMs) {
            return
        }

        queryBatteryState(context)
    }

    private fun queryBatteryState(context: Context) {
        // A null receiver only returns the current sticky intent without registering anything.
        // When that is null, no field or timestamp changes, so the next call tries again.
        context.registerReceiver(null, batteryFilter)?.let {
            fillFromIntent(it)
            lastUpdateTime = System.currentTimeMillis()
        }
    }

    private fun fillFromIntent(intent: Intent) {
        batteryInfo.status = intent.getIntExtra(StringFog.decrypt(""), unsetValue)
        batteryInfo.health = intent.getIntExtra(StringFog.decrypt(""), unsetValue)
        // A missing extra reads as true, not as unset.
        batteryInfo.present = intent.getBooleanExtra(StringFog.decrypt(""), true)
        batteryInfo.level = intent.getIntExtra(StringFog.decrypt(""), unsetValue)
        batteryInfo.scale = intent.getIntExtra(StringFog.decrypt(""), unsetValue)
        batteryInfo.plugged = intent.getIntExtra(StringFog.decrypt(""), unsetValue)
        batteryInfo.voltage = intent.getIntExtra(StringFog.decrypt(""), unsetValue)
        batteryInfo.temperature = intent.getIntExtra(StringFog.decrypt(""), unsetValue)
        // Null when the extra is missing.
        batteryInfo.technology = intent.getStringExtra(StringFog.decrypt(""))

        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logInfo(batteryInfo.toString())
        }
    }

    /**
     * Returns the shared instance itself, not a snapshot.
     */
    fun getBatteryInfo(context: Context): BatteryInfo {
        refreshIfStale(context)
        return batteryInfo
    }

    inner class BatteryInfo : Serializable {

        /**
         * All fields stay null until the first successful fill.
         */
        internal var status: Int? = null
        internal var health: Int? = null
        internal var present: Boolean? = null
        internal var level: Int? = null
        internal var scale: Int? = null
        internal var plugged: Int? = null
        internal var voltage: Int? = null
        internal var temperature: Int? = null
        internal var technology: String? = null

        override fun toString(): String {
            return StringFog.decrypt("") + status + StringFog.decrypt("") +
                    health + StringFog.decrypt("") +
                    present + StringFog.decrypt("") +
                    level + StringFog.decrypt("") +
                    scale + StringFog.decrypt("") +
                    plugged + StringFog.decrypt("") +
                    voltage + StringFog.decrypt("") +
                    temperature + StringFog.decrypt("") +
                    technology + StringFog.decrypt("") + StringFog.decrypt("")
        }

        fun toJsonString(): String {
            return gson.toJson(this)
        }
    }
}

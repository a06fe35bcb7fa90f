/*
 * Fans each analytics event out to up to three sinks: the DPRecorder upload pipeline,
 * FBUsageCollector and AppsFlyer. Static flags in the companion object gate the sinks; every
 * caller shares them and they can change at any time. Typed overloads turn their value into a
 * string and delegate to the String or map variant, and single values are wrapped into a one-entry
 * map under a fixed key. Before a map reaches DPRecorder, or reaches Firebase with values enabled,
 * putAdditionalValue adds session, token, version and device fields to it in place. recordByType
 * sends to a caller-chosen dp type, and recordNoFireBase reaches only DPRecorder.
 */
package com.dorvitec.business.func.record.dp

import android.os.Build
import com.appsflyer.AppsFlyerLib
import com.biggroup.tracker.tracer.Tracer
import com.cloud.us.core.DPRecorder
import com.gold.miner.mania.StringFog
import com.r_dp.RDPConst
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.firebase.FBUsageCollector
import com.dorvitec.business.utils.Utils
import java.util.HashMap
import java.util.UUID

class DataPointCollector private constructor() {

    companion object {
        /**
         * Off by default, so Firebase receives only the event name with an empty map, without the
         * value or the extra fields.
         */
        private var sFirebaseValuesEnable = false // firebase 记录数值
        private var sUsageLogEnable = true // 是否上传运营数据点
        private var sFirebaseLogEnable = true // 是否上传firebase数据
        private var sAppsFlyerLogEnable = false // 是否上传AF端数据

        @Volatile
        private var sIns: DataPointCollector? = null

        // 双重检查创建单例
        val INSTANCE: DataPointCollector = sIns ?: synchronized(this) {
            sIns ?: DataPointCollector().also { sIns = it }
        }

        /**
         * Read on every DP upload rather than cached. It throws IllegalArgumentException when the
         * account has no dp or its dp_type is null, and record and recordNoFireBase let that
         * escape; recordByType passes its own type and never reads this.
         */
        val dpType: String
            get() = wwkk.account().dp?.dp_type
                ?: throw IllegalArgumentException(StringFog.decrypt(""))

        fun setFirebaseLogEnable(enable: Boolean) {
            sFirebaseLogEnable = enable
        }

        fun setAppsFlyerLogEnable(enable: Boolean) {
            sAppsFlyerLogEnable = enable
        }

        fun setUsageLogEnable(enable: Boolean) {
            sUsageLogEnable = enable
        }

        fun setFirebaseValuesEnable(enable: Boolean) {
            sFirebaseValuesEnable = enable
        }
    }

    /**
     * Runs once, when the singleton is first built, with WKDPConfig supplying token, server and
     * upload intervals.
     */
    init {
        DPRecorder.initialize(WKDPConfig())
    }


    fun record(event: String, value: Boolean) {
        record(event, value.toString())
    }

    fun record(event: String, value: Int) {
        record(event, value.toString())
    }

    fun record(event: String, value: Long) {
        record(event, value.toString())
    }


    fun record(event: String, value: Float) {
        record(event, value.toString())
    }

    fun record(event: String, value: Double) {
        record(event, value.toString())
    }


    /**
     * Each sink is checked on its own, so any mix of flags works, but nothing here is caught, so
     * an exception from an earlier sink stops the later ones.
     */
    fun record(event: String, value: String) {
        if (sUsageLogEnable)                  //提交到服务器
            dpRecord(event, value)
        if (sFirebaseLogEnable)               //提交firebase
            firebaseRecord(event, value)
        if (sAppsFlyerLogEnable)              // 提交 AF
            appsFlyerRecord(event, value)
    }


    /**
     * The same map object goes to every sink, so fields added by dpRecord also reach AppsFlyer.
     * With Firebase values enabled, putAdditionalValue runs a second time and overwrites those
     * keys with fresh values, such as a new random UUID.
     */
    fun record(event: String, map: MutableMap<String, Any>) {
        if (sUsageLogEnable)
            dpRecord(event, map)
        if (sFirebaseLogEnable)               //提交firebase
            firebaseRecord(event, map)
        if (sAppsFlyerLogEnable)
            appsFlyerRecord(event, map)
    }

    fun recordByType(dpType: String, event: String, value: Boolean) {
        recordByType(dpType, event, value.toString())
    }

    fun recordByType(dpType: String, event: String, value: Int) {
        recordByType(dpType, event, value.toString())
    }

    fun recordByType(dpType: String, event: String, value: Long) {
        recordByType(dpType, event, value.toString())
    }


    fun recordByType(dpType: String, event: String, value: Float) {
        recordByType(dpType, event, value.toString())
    }

    fun recordByType(dpType: String, event: String, value: Double) {
        recordByType(dpType, event, value.toString())
    }


    /**
     * Ignores every sink flag and uploads only to DPRecorder under the given type; any exception
     * is printed and swallowed.
     */
    fun recordByType(dpType: String, event: String, value: String) {
        try {
            dpRecordByType(dpType, event, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun recordByType(dpType: String, event: String, map: MutableMap<String, Any>) {
        try {
            dpRecordByType(dpType, event, map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun recordNoFireBase(event: String, value: Int) {
        recordNoFireBase(event, value.toString())
    }

    fun recordNoFireBase(event: String, value: Long) {
        recordNoFireBase(event, value.toString())
    }


    fun recordNoFireBase(event: String, value: Float) {
        recordNoFireBase(event, value.toString())
    }

    fun recordNoFireBase(event: String, value: Double) {
        recordNoFireBase(event, value.toString())

    }

    fun recordNoFireBase(event: String, value: Boolean) {
        recordNoFireBase(event, value.toString())
    }

    /**
     * Uploads to DPRecorder even when usage logging is disabled, and never calls Firebase or
     * AppsFlyer.
     */
    fun recordNoFireBase(event: String, value: String) {
        dpRecord(event, value)
    }

    fun recordNoFireBase(event: String, map: MutableMap<String, Any>) {
        dpRecord(event, map)
    }

    // 特殊处理 广告位会自动拼在event中
    fun recordForR(event: String, map: MutableMap<String, Any>) {
        // This DP upload sits outside the try below, so its failures still propagate.
        if (sUsageLogEnable)                  //提交到服务器
            dpRecord(event, map)

        try {
            // Only Firebase gets the ad space appended to the event name; if the map has no such
            // entry, Kotlin's string concatenation appends "null". AppsFlyer gets the plain event
            // name, and both sinks get a fixed value instead of the map.
            val key = event + StringFog.decrypt("") + map[RDPConst.R_DP_ADSPACE]
            if (sFirebaseLogEnable)               //提交firebase
                firebaseRecord(key, StringFog.decrypt(""))
            if (sAppsFlyerLogEnable)              // 提交 AF
                appsFlyerRecord(event, StringFog.decrypt(""))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dpRecord(event: String, map: MutableMap<String, Any>) {
        putAdditionalValue(map)
        DPRecorder.record(dpType, event, map)
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + event + " " + map)
    }

    private fun dpRecordByType(dpType: String, event: String, value: String) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        putAdditionalValue(map)
        DPRecorder.record(dpType, event, map)
        wwkk.log(
            StringFog.decrypt(""),
            StringFog.decrypt("") + dpType + " " + event + " " + map
        )
    }

    private fun dpRecordByType(dpType: String, event: String, map: MutableMap<String, Any>) {
        putAdditionalValue(map)
        DPRecorder.record(dpType, event, map)
        wwkk.log(
            StringFog.decrypt(""),
            StringFog.decrypt("") + dpType + " " + event + " " + map
        )
    }

    private fun dpRecord(event: String, value: String) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        putAdditionalValue(map)
        DPRecorder.record(dpType, event, map)
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + event + " " + map)
    }

    /**
     * Mutates the caller's map and overwrites any caller values under the same keys, except the
     * two Tracer fields guarded below. Token and package fall back to an empty string, and the
     * AppsFlyer value is added only when it is non-null and non-empty.
     */
    private fun putAdditionalValue(map: MutableMap<String, Any>) {
        val afid = wwkk.appsflyer().afUrl
        if (afid != null && afid.isNotEmpty()) map[StringFog.decrypt("")] = afid
        map[StringFog.decrypt("")] = wwkk.token ?: ""
        map[StringFog.decrypt("")] = wwkk.tracer().appSessionId
        map[StringFog.decrypt("")] = wwkk.tracer().pageSessionId
        map[StringFog.decrypt("")] = Utils.getVersionCode(wwkk.app().applicationContext)
            .toString()
        map[StringFog.decrypt("")] = if (wwkk.isDebug()) StringFog.decrypt("") else StringFog.decrypt(
                ""
            )
        map[StringFog.decrypt("")] = wwkk.account().pkg ?: ""
        map[StringFog.decrypt("")] = Build.VERSION.SDK_INT.toString()
        map[StringFog.decrypt("")] = UUID.randomUUID().toString()
        // A caller-supplied value under the guard key wins. The Tracer ids are skipped until
        // Tracer is initialized, and a missing page id is replaced by a fixed string.
        if (!map.containsKey(StringFog.decrypt("")) && Tracer.isInitialized()) {
            map[StringFog.decrypt("")] = Tracer.getInstance().peekGesId().toString()
            map[StringFog.decrypt("")] = (Tracer.getInstance().peekPageId()
                ?: StringFog.decrypt(""))
        }
    }

    /**
     * With values disabled, the value is dropped and an empty map is sent.
     */
    fun firebaseRecord(event: String, value: String) {
        if (sFirebaseValuesEnable) {
            val map = HashMap<String, Any>()
            map[StringFog.decrypt("")] = value
            putAdditionalValue(map)
            FBUsageCollector.getInstance(wwkk.app().applicationContext)
                .record(event, map)
        } else
            FBUsageCollector.getInstance(wwkk.app().applicationContext)
                .record(event, emptyMap())
    }


    fun firebaseRecord(event: String, map: MutableMap<String, Any>) {
        if (sFirebaseValuesEnable) {
            putAdditionalValue(map)
            FBUsageCollector.getInstance(wwkk.app().applicationContext)
                .record(event, map)
        } else
            FBUsageCollector.getInstance(wwkk.app().applicationContext)
                .record(event, emptyMap())
    }

    fun appsFlyerRecord(event: String, value: String) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        appsFlyerRecord(event, map)
    }

    /**
     * The map, which may be null, goes straight to trackEvent with the application object as
     * context.
     */
    fun appsFlyerRecord(event: String, map: Map<String, Any>?) {
        wwkk.log(
            StringFog.decrypt(""),
            StringFog.decrypt("") + event + " " + map
        )
        AppsFlyerLib.getInstance().trackEvent(wwkk.app(), event, map)
    }


    fun send() {
        DPRecorder.send(true)
    }
}

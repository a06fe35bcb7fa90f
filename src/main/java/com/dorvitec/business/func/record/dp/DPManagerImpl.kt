/*
 * Sends analytics events to several collectors and limits how often device activation is reported.
 * Record calls forward straight to DataPointCollector.INSTANCE, and any map argument is copied
 * into a new HashMap first. Ad events add two fixed entries to a copy of the extras, reach
 * RDPHelper only while its sRDPAssist is set, and are then also reported to AutoTrack. Activation
 * reports wait for a token check and are skipped while the last stored success is within
 * ACTIVE_THRESHOLD. The companion flags isActiveRequesting and isRdauActiveRequesting are shared
 * with the result listeners, including RdauActiveListener, which clear them.
 */
package com.dorvitec.business.func.record.dp

import com.android.fluyt.sdk.Fluyt
import com.biggroup.tracker.tracer.AutoTrack
import com.cloud.sdk.active.ActiveInfoDelegate
import com.cloud.sdk.active.ActiveStatistic
import com.cloud.sdk.active.IActiveResultListener
import com.cloud.us.core.DPRecorder
import com.gold.miner.mania.StringFog
import com.nip.i.Pas
import com.r_dp.RDPHelper
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import kotlin.math.abs

/**
 * Because the constructor is private, the only instance is the one created and handed out by
 * registerInstance.
 */
class DPManagerImpl private constructor() : DPManager {

    override fun init() {
        // isInitCompleted lives in the companion, so once one init succeeds every later call
        // returns here.
        if (isInitCompleted) return

        // If DPRecorder.initialize throws IllegalArgumentException, the flag stays false and send
        // is skipped, so a later init tries again; any other exception propagates to the caller.
        try {
            DPRecorder.initialize(WKDPConfig())
            isInitCompleted = true
            send()
        } catch (e: IllegalArgumentException) {

        }
    }

    override fun record(key: String) {
        // The key is recorded with a fixed string from StringFog.decrypt as its value.
        DataPointCollector.INSTANCE.record(key, StringFog.decrypt(""))
    }

    override fun record(key: String, value: Boolean) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Map<String, Any>) {
        // Passing a new HashMap copy means later changes to the caller's map do not reach the
        // collector.
        DataPointCollector.INSTANCE.record(key, HashMap(value))
    }

    override fun record(key: String, value: Int) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Long) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Float) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Double) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: String) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun recordByType(type: String, key: String, value: Boolean) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Map<String, Any>) {
        DataPointCollector.INSTANCE.recordByType(type, key, HashMap(value))
    }

    override fun recordByType(type: String, key: String, value: Int) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Long) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Float) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Double) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: String) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordNoFireBase(key: String, value: Boolean) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Map<String, Any>) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, HashMap(value))
    }

    override fun recordNoFireBase(key: String, value: Int) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Long) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Float) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Double) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: String) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordForR(event: String, params: Map<String, Any>) {
        DataPointCollector.INSTANCE.recordForR(event, HashMap(params))
    }

    override fun recordTriggerPV(adType: Int, index: Int) {
        // The overloads without extras delegate with a fresh empty HashMap, so both paths share
        // one body.
        recordTriggerPV(adType, HashMap(), index)
    }

    override fun recordTriggerPV(adType: Int, extra: Map<String, Any>, index: Int) {
        val map = HashMap(extra)
        // Both fixed entries go in after the copy, so they overwrite any extras under the same
        // keys.
        map[StringFog.decrypt("")] = 713
        map[StringFog.decrypt("")] = StringFog.decrypt("")
        // Unlike the other ad events, this one has no sRDPAssist gate, and nothing is sent when
        // Fluyt.rDataCollector is null.
        Fluyt.rDataCollector?.recordTriggerPV(adType, map, index)
    }

    override fun recordADFeaturePv(adType: Int) {
        recordADFeaturePv(adType, HashMap())
    }

    override fun recordADFeaturePv(adType: Int, extra: Map<String, Any>) {
        val map = HashMap(extra)
        // When sRDPAssist is null, the map is built but never used, and no RDPHelper event is
        // sent.
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdFeaturePV(adType, map)
        }
    }

    override fun recordADShouldShow(adType: Int, position: String) {
        recordADShouldShow(adType, HashMap(), position)
    }

    override fun recordADShouldShow(adType: Int, extra: Map<String, Any>, position: String) {
        val map = HashMap(extra)
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShouldShow(adType, map)
        }
        // AutoTrack and armadaManager are called whether or not the RDPHelper branch ran.
        AutoTrack.onADEvent(Pas.Ad.AD_SHOULD_SHOW, adType.toString(), null, position)
        // Of the ad events, only this non-unique should-show also tells armadaManager.
        wwkk.fluyt().armadaManager.recordShouldShow(adType)
    }

    override fun recordADShouldShowUnique(adType: Int, position: String) {
        recordADShouldShowUnique(adType, HashMap(), position)
    }

    override fun recordADShouldShowUnique(
        adType: Int,
        extra: Map<String, Any>,
        position: String
    ) {
        val map = HashMap(extra)
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShouldShowUnique(adType, map)
        }
        // The unique variant reports the same AD_SHOULD_SHOW event to AutoTrack as the non-unique
        // one and skips armadaManager.
        AutoTrack.onADEvent(Pas.Ad.AD_SHOULD_SHOW, adType.toString(), null, position)
    }

    override fun recordADShown(adType: Int, position: String, reason: String?) {
        recordADShown(adType, HashMap(), position, reason)
    }

    override fun recordADShown(
        adType: Int,
        extra: Map<String, Any>,
        position: String,
        reason: String?
    ) {
        val map = HashMap(extra)
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShown(adType, map)
        }
        // A null reason is passed to AutoTrack as is; load-fail and should-show always pass null.
        AutoTrack.onADEvent(Pas.Ad.AD_SHOWN, adType.toString(), reason, position)
    }

    override fun recordADShownUnique(adType: Int, position: String, reason: String?) {
        recordADShownUnique(adType, HashMap(), position, reason)
    }

    override fun recordADShownUnique(
        adType: Int,
        extra: Map<String, Any>,
        position: String,
        reason: String?
    ) {
        val map = HashMap(extra)
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShownUnique(adType, map)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_SHOWN, adType.toString(), reason, position)
    }

    override fun recordADLoadFail(adType: Int, position: String) {
        recordADLoadFail(adType, HashMap(), position)
    }

    override fun recordADLoadFail(adType: Int, extra: Map<String, Any>, position: String) {
        val map = HashMap(extra)
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdLoadFail(adType, map)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_LOAD_FAIL, adType.toString(), null, position)
    }

    override fun recordADClick(adType: Int, position: String, reason: String?) {
        recordADClick(adType, HashMap(), position, reason)
    }

    override fun recordADClick(
        adType: Int,
        extra: Map<String, Any>,
        position: String,
        reason: String?
    ) {
        val map = HashMap(extra)
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdClick(adType, map)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_CLICK, adType.toString(), reason, position)
    }

    override fun recordADClose(adType: Int, position: String, reason: String?) {
        recordADClose(adType, HashMap(), position, reason)
    }

    override fun recordADClose(
        adType: Int,
        extra: Map<String, Any>,
        position: String,
        reason: String?
    ) {
        val map = HashMap(extra)
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdClose(adType, map)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_CLOSE, adType.toString(), reason, position)
    }

    override fun send() {
        DataPointCollector.INSTANCE.send()
    }

    override fun doTest() {

    }

    override fun openActiveRecord() {
        // A call made while a request is pending only clears the flag and returns, so the call
        // after it goes on to the time check.
        if (isActiveRequesting) {
            isActiveRequesting = false
            return
        }
        // A default of 0 stands for no stored success, so the difference is large and the
        // threshold passes.
        val lastActiveTime: Long = SharePreUtils.instance.getLong(KEY_LAST_ACTIVE_TIME, 0)
        // With ACTIVE_THRESHOLD at 300000 ms, a success stored 120000 ms ago returns early, and
        // one stored 400000 ms ago goes on; abs also measures a stored time that lies ahead of the
        // clock by its distance.
        if (abs(System.currentTimeMillis() - lastActiveTime) < ACTIVE_THRESHOLD) {
            return
        }

        // The appsflyer activate call runs on every attempt that passes the checks, before the
        // token step.
        wwkk.appsflyer().activate()

        isActiveRequesting = true
        val activator: Activator = Activator.getInstance(wwkk.app().applicationContext)
        // The listener is registered before the check, so a token that arrives during checkToken
        // still triggers the report.
        activator.registerActivateListener(tokenListener)
        // If checkToken returns true, the listener is removed and the report is sent at once;
        // otherwise tokenListener sends it when Activator calls onTokenAvailable.
        if (TokenProvider.checkToken(wwkk.app())) {
            activator.unregisterActivateListener(tokenListener)
            ActiveStatistic.report(activeInfo, activeListener)
        }
    }

    override fun openRdauActiveRecord(referer: String) {
        if (isRdauActiveRequesting) {
            isRdauActiveRequesting = false
            return
        }
        // The RDAU path uses its own key and flag but the same ACTIVE_THRESHOLD, so it is limited
        // separately from openActiveRecord.
        val lastRdauActiveTime: Long = SharePreUtils.instance.getLong(KEY_LAST_RDAU_ACTIVE_TIME, 0)
        if (abs(System.currentTimeMillis() - lastRdauActiveTime) < ACTIVE_THRESHOLD) {
            return
        }
        isRdauActiveRequesting = true
        // The referer goes into the callback handed to TokenProvider; that flag is cleared again
        // in RdauActiveListener.
        TokenProvider.tokenVaildAction(RdauTokenVaildActionCallBack(referer))
    }

    override fun recordForAppsflyer(event: String, params: Map<String, Any>) {
        DataPointCollector.INSTANCE.appsFlyerRecord(event, params)
    }

    override fun recordForAppsflyer(event: String) {
        // This overload passes null params to appsFlyerRecord.
        DataPointCollector.INSTANCE.appsFlyerRecord(event, null)
    }

    override fun recordFroFirebase(key: String) {
        // The name keeps the spelling recordFroFirebase; it forwards the key with a fixed extra
        // string.
        recordForFirebase(key, StringFog.decrypt(""))
    }

    override fun recordForFirebase(event: String, extra: String) {
        DataPointCollector.INSTANCE.firebaseRecord(event, extra)
    }

    override fun recordForFirebase(event: String, params: Map<String, Any>) {
        DataPointCollector.INSTANCE.firebaseRecord(event, HashMap(params))
    }

    companion object {
        /**
         * Volatile makes the instance written inside the synchronized block visible to the
         * unlocked first read in registerInstance.
         */
        @Volatile
        private var instance: DPManagerImpl? = null

        /**
         * This is set only after DPRecorder.initialize returns without throwing.
         */
        private var isInitCompleted = false

        private var isActiveRequesting: Boolean = false

        /**
         * This flag is internal so RdauActiveListener can clear it when a result arrives.
         */
        internal var isRdauActiveRequesting: Boolean = false

        /**
         * Both keys can be read from outside the class, as RdauActiveListener does, but only
         * assigned here.
         */
        var KEY_LAST_ACTIVE_TIME = StringFog.decrypt("")
            private set

        var KEY_LAST_RDAU_ACTIVE_TIME = StringFog.decrypt("")
            private set

        /**
         * 5 * 60 * 1000 = 300000 ms is computed as an Int and fits before widening to Long.
         */
        var ACTIVE_THRESHOLD: Long = (5 * 60 * 1000).toLong()
            private set

        fun registerInstance() {
            // The second null check inside the lock stops two threads from each creating an
            // instance; every call passes the same instance to setDPManager.
            wwkk.Ext.setDPManager(instance ?: synchronized(this) {
                instance ?: DPManagerImpl().also { instance = it }
            })
        }

        private val activeListener: IActiveResultListener = object : IActiveResultListener {
            override fun onActiveResult(code: Int, message: String?) {
                // The flag is cleared on every result code, which lets the next openActiveRecord
                // go ahead.
                isActiveRequesting = false
                // Only code 0 stores a time, which starts the ACTIVE_THRESHOLD wait; code 1
                // rechecks the token unless Activator is activating, and other codes do nothing
                // more.
                if (code == 0) {
                    wwkk.log(StringFog.decrypt(""))
                    SharePreUtils.instance.putLong(KEY_LAST_ACTIVE_TIME,
                        System.currentTimeMillis())
                } else if (code == 1) {
                    if (!Activator.getInstance(wwkk.app().applicationContext).isActivating) {
                        TokenProvider.checkToken(wwkk.app())
                    }
                }
            }
        }

        /**
         * One ActiveInfoImpl is shared by every report from both the direct and the token-listener
         * paths.
         */
        private val activeInfo: ActiveInfoDelegate = ActiveInfoImpl()

        private val tokenListener: Activator.OnTokenAvailable = object : Activator.OnTokenAvailable {
            // The token argument is not used; its arrival only triggers the same report as the
            // direct path.
            override fun onTokenAvailable(token: String) {
                ActiveStatistic.report(activeInfo, activeListener)
            }
        }
    }
}

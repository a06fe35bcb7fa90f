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

class DPManagerImpl private constructor() : DPManager {

    override fun init() {
        if (isInitCompleted) return

        try {
            DPRecorder.initialize(WKDPConfig())
            isInitCompleted = true
            send()
        } catch (e: IllegalArgumentException) {

        }
    }

    override fun record(key: String) {
        DataPointCollector.INSTANCE.record(key, StringFog.decrypt(""))
    }

    override fun record(key: String, value: Boolean) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: MutableMap<String, Any>) {
        DataPointCollector.INSTANCE.record(key, value)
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

    override fun recordByType(key: String, type: String, value: Boolean) {
        DataPointCollector.INSTANCE.recordByType(key, type, value)
    }

    override fun recordByType(key: String, type: String, value: MutableMap<String, Any>) {
        DataPointCollector.INSTANCE.recordByType(key, type, value)
    }

    override fun recordByType(key: String, type: String, value: Int) {
        DataPointCollector.INSTANCE.recordByType(key, type, value)
    }

    override fun recordByType(key: String, type: String, value: Long) {
        DataPointCollector.INSTANCE.recordByType(key, type, value)
    }

    override fun recordByType(key: String, type: String, value: Float) {
        DataPointCollector.INSTANCE.recordByType(key, type, value)
    }

    override fun recordByType(key: String, type: String, value: Double) {
        DataPointCollector.INSTANCE.recordByType(key, type, value)
    }

    override fun recordByType(key: String, type: String, value: String) {
        DataPointCollector.INSTANCE.recordByType(key, type, value)
    }

    override fun recordNoFireBase(key: String, value: Boolean) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: MutableMap<String, Any>) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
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

    override fun recordForR(key: String, map: MutableMap<String, Any>) {
        DataPointCollector.INSTANCE.recordForR(key, map)
    }

    override fun recordTriggerPV(pageId: Int, position: Int) {
        recordTriggerPV(pageId, HashMap(), position)
    }

    override fun recordTriggerPV(pageId: Int, map: MutableMap<String, Any>, position: Int) {
        map[StringFog.decrypt("")] = 713
        map[StringFog.decrypt("")] = StringFog.decrypt("")
        Fluyt.getRDataCollector()?.recordTriggerPV(pageId, map, position)
    }

    override fun recordADFeaturePv(adId: Int) {
        recordADFeaturePv(adId, HashMap())
    }

    override fun recordADFeaturePv(adId: Int, map: MutableMap<String, Any>) {
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdFeaturePV(adId, map)
        }
    }

    override fun recordADShouldShow(adId: Int, placement: String) {
        recordADShouldShow(adId, HashMap(), placement)
    }

    override fun recordADShouldShow(adId: Int, map: MutableMap<String, Any>, placement: String) {
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShouldShow(adId, map)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_SHOULD_SHOW, adId.toString(), null, placement)
        wwkk.fluyt().armadaManager.recordShouldShow(adId)
    }

    override fun recordADShouldShowUnique(adId: Int, placement: String) {
        recordADShouldShowUnique(adId, HashMap(), placement)
    }

    override fun recordADShouldShowUnique(
        adId: Int,
        map: MutableMap<String, Any>,
        placement: String
    ) {
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShouldShowUnique(adId, map)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_SHOULD_SHOW, adId.toString(), null, placement)
    }

    override fun recordADShown(adId: Int, placement: String, network: String) {
        recordADShown(adId, HashMap(), placement, network)
    }

    override fun recordADShown(
        adId: Int,
        map: MutableMap<String, Any>,
        placement: String,
        network: String
    ) {
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShown(adId, map)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_SHOWN, adId.toString(), network, placement)
    }

    override fun recordADShownUnique(adId: Int, placement: String, network: String) {
        recordADShownUnique(adId, HashMap(), placement, network)
    }

    override fun recordADShownUnique(
        adId: Int,
        map: MutableMap<String, Any>,
        placement: String,
        network: String
    ) {
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShownUnique(adId, map)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_SHOWN, adId.toString(), network, placement)
    }

    override fun recordADLoadFail(adId: Int, placement: String) {
        recordADLoadFail(adId, HashMap(), placement)
    }

    override fun recordADLoadFail(adId: Int, map: MutableMap<String, Any>, placement: String) {
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdLoadFail(adId, map)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_LOAD_FAIL, adId.toString(), null, placement)
    }

    override fun recordADClick(adId: Int, placement: String, network: String) {
        recordADClick(adId, HashMap(), placement, network)
    }

    override fun recordADClick(
        adId: Int,
        map: MutableMap<String, Any>,
        placement: String,
        network: String
    ) {
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdClick(adId, map)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_CLICK, adId.toString(), network, placement)
    }

    override fun recordADClose(adId: Int, placement: String, network: String) {
        recordADClose(adId, HashMap(), placement, network)
    }

    override fun recordADClose(
        adId: Int,
        map: MutableMap<String, Any>,
        placement: String,
        network: String
    ) {
        if (RDPHelper.sRDPAssist != null) {
            map[StringFog.decrypt("")] = 713
            map[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdClose(adId, map)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_CLOSE, adId.toString(), network, placement)
    }

    override fun send() {
        DataPointCollector.INSTANCE.send()
    }

    override fun doTest() {

    }

    override fun openActiveRecord() {
        if (isActiveRequesting) {
            isActiveRequesting = false
            return
        }
        val lastActiveTime: Long = SharePreUtils.instance.getLong(KEY_LAST_ACTIVE_TIME, 0)
        if (abs(System.currentTimeMillis() - lastActiveTime) < ACTIVE_THRESHOLD) {
            return
        }

        wwkk.appsflyer().activate()

        isActiveRequesting = true
        val activator: Activator = Activator.getInstance(wwkk.app().applicationContext)
        activator.registerActivateListener(tokenListener)
        if (TokenProvider.checkToken(wwkk.app())) {
            activator.unregisterActivateListener(tokenListener)
            ActiveStatistic.report(activeInfo, activeListener)
        }
    }

    override fun openRdauActiveRecord(key: String) {
        if (isRdauActiveRequesting) {
            isRdauActiveRequesting = false
            return
        }
        val lastRdauActiveTime: Long = SharePreUtils.instance.getLong(KEY_LAST_RDAU_ACTIVE_TIME, 0)
        if (abs(System.currentTimeMillis() - lastRdauActiveTime) < ACTIVE_THRESHOLD) {
            return
        }
        isRdauActiveRequesting = true
        TokenProvider.tokenVaildAction(RdauTokenVaildActionCallBack(key))
    }

    override fun recordForAppsflyer(eventName: String, map: MutableMap<String, Any>?) {
        DataPointCollector.INSTANCE.appsFlyerRecord(eventName, map)
    }

    override fun recordForAppsflyer(eventName: String) {
        recordForAppsflyer(eventName, null)
    }

    override fun recordFroFirebase(eventName: String) {
        recordForFirebase(eventName, StringFog.decrypt(""))
    }

    override fun recordForFirebase(eventName: String, str: String) {
        DataPointCollector.INSTANCE.firebaseRecord(eventName, str)
    }

    override fun recordForFirebase(eventName: String, map: MutableMap<String, Any>) {
        DataPointCollector.INSTANCE.firebaseRecord(eventName, map)
    }

    companion object {
        @Volatile
        private var instance: DPManagerImpl? = null

        private var isInitCompleted = false

        private var isActiveRequesting: Boolean = false

        internal var isRdauActiveRequesting: Boolean = false

        var KEY_LAST_ACTIVE_TIME = StringFog.decrypt("")
            private set

        var KEY_LAST_RDAU_ACTIVE_TIME = StringFog.decrypt("")
            private set

        var ACTIVE_THRESHOLD: Long = (5 * 60 * 1000).toLong()
            private set

        fun registerInstance() {
            wwkk.Ext.setDPManager(instance ?: synchronized(this) {
                instance ?: DPManagerImpl().also { instance = it }
            })
        }

        private val activeListener: IActiveResultListener = object : IActiveResultListener {
            override fun onActiveResult(code: Int, message: String?) {
                isActiveRequesting = false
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

        private val activeInfo: ActiveInfoDelegate = ActiveInfoImpl()

        private val tokenListener: Activator.OnTokenAvailable = object : Activator.OnTokenAvailable {
            override fun onTokenAvailable(token: String) {
                ActiveStatistic.report(activeInfo, activeListener)
            }
        }
    }
}

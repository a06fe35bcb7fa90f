/*
 * Tracks one loaded material of an ad space: how long it stays valid, what identifies it (space
 * id, index and a cache key created on first use), its listeners, and the SSP, policy and
 * data-collection reports sent on show, click and close. The MaterialImpl passed in supplies the
 * material type, default expiry, valid time and SSP id, and receives this object as its listener
 * during construction. Exposure arrives through onShown for the app side or onSSPShown for the SDK
 * side, and both funnel into recordExpose. App-side exposure delays the detailed impression record
 * by two seconds, so an SSP exposure arriving in between changes the edType that gets reported.
 * Boolean flags let each guarded report fire once per instance, and an inner ImpressionObserver
 * follows ImpressionMonitor events until filterImpressionEvent accepts one, then reports and
 * unregisters itself.
 */
package com.gardavio.android.armada.core

import android.os.Handler
import android.os.SystemClock
import android.view.View

import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.impl.ExceptionTrack
import com.gardavio.android.armada.impl.IMaterialImplListener
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdContext
import com.gardavio.android.armada.sdk.ActivityTracker
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.EventDispatcher
import com.gardavio.android.armada.sdk.impression.ImpressionMonitor
import com.gardavio.android.armada.sdk.impression.ImpressionRecord
import com.gardavio.android.armada.sdk.impression.ImpressionReporter
import com.gardavio.android.armada.sdk.impression.ImpressionStore
import com.gardavio.android.armada.sdk.policy.PolicyEvent
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.Clock
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gardavio.android.armada.utility.ExposureTracker
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.SSPInfoBuffer
import com.gardavio.metis.quality.abroad.MetisMaterialRecord
import com.gardavio.metis.quality.model.AdRequestStateMessage
import com.gold.miner.mania.StringFog

import java.util.Observable
import java.util.Observer

/**
 * The validDuration argument is stored as given; a value of 0 or less is replaced by defaultExpire
 * the first time the duration is resolved. The index is used in buildUniqueKey and is sent with
 * impression and click data.
 */
abstract class BaseMaterial(
    ad: AdContext,
    impl: MaterialImpl,
    validDuration: Long,
    index: Int
) : IMaterial, IMaterialImplListener {
    /**
     * Assigned in the init block at the end of the class, together with materialImpl, because
     * neither property has an initializer.
     */
    var adWrapper: AdContext
    var materialImpl: MaterialImpl
    override fun getRequestTime(): Long {
        return requestTime
    }

    open fun setRequestTime(requestTime: Long) {
        this.requestTime = requestTime
    }

    /**
     * Starting point for isExpired and remainingValidTime; both subtract it from Clock.now().
     */
    private var requestTime //开始计算有效时长的时间
            : Long = 0
    /**
     * Set to MtrRqTp.RT in the init block. Its typeName is sent with impression and click data,
     * and getRequestType returns it.
     */
    var requestKind: MtrRqTp
    fun setExtraParams(extraParams: Map<String, Any?>?) {
        this.extraParams = extraParams
    }

    fun getExtraParams(): Map<String, Any?>? {
        return extraParams
    }

    /**
     * Merged into the impression and click maps with putAll after the standard keys, so any
     * matching key overwrites the standard value.
     */
    private var extraParams: Map<String, Any?>? = null
    fun setIndex(index: Int) {
        this.index = index
    }

    fun getIndex(): Int {
        return index
    }

    var loaderType: IMaterialLoaderType? = null
    private var validDuration: Long
    /**
     * Guards recordImpressionData, so the delayed impression record is built and sent once even if
     * several exposures schedule it.
     */
    private var paramsRecorded = false
    /**
     * Set by the first recordExpose. While it stays false, destroy removes the corpseCollector
     * record rather than leaving it cleared.
     */
    private var exposeRecorded = false
    private var index: Int
    var materialRecord: MetisMaterialRecord? = null

    var fromSsp = false
    override val materialType: Int
        get() = materialImpl.getMaterialType()
    /**
     * Fallback that resolveValidDuration writes into validDuration when no positive duration was
     * set.
     */
    protected val defaultExpire: Long
        get() = materialImpl.getDefaultExpireTime()


    /**
     * 素材是否过期
     *
     * @return 是否过期
     */
    override val isExpired: Boolean
        get() = Clock.now() - getRequestTime() > resolveValidDuration()
    override fun getMaterialSpace(): Int {
        return adWrapper.spaceId
    }

    /**
     * 剩余有效时间
     *
     * @return 剩余多久过期，如果返回0，表示已经过期
     */
    val remainingValidTime: Long
        get() {
            // Prefers the implementation's own valid time when it is positive; otherwise uses the
            // resolved duration. isExpired always uses the resolved duration, so the two can
            // disagree when the implementation reports a valid time.
            val validTime =
                if (materialImpl.getValidTime() > 0) materialImpl.getValidTime() else resolveValidDuration()
            // Example: validTime 30000 and a request made 10000 earlier leaves 20000; a request
            // made 40000 earlier gives -10000, which is clamped to 0.
            val remainingTime = validTime - (Clock.now() - getRequestTime())
            return if (remainingTime < 0) {
                0
            } else remainingTime
        }

    /**
     * 生成素材的标示，由AD空间和素材的索引组成
     */
    protected fun buildUniqueKey(): String {
        // The space id and index are joined by a StringFog-decoded separator, so materials in one
        // space differ only by index.
        return adWrapper.spaceId.toString() + StringFog.decrypt("") + index
    }

    /**
     * 设置有效时间，当时间消耗完毕以后，就认为素材过期
     *
     * @param newValidDuration
     */
    fun setValidDuration(newValidDuration: Long) {
        // A value of 0 or less reverts to defaultExpire the next time isExpired or
        // remainingValidTime resolves the duration.
        validDuration = newValidDuration
    }

    fun getValidDuration(): Long {
        return validDuration
    }

    // SSP 填充状态和耗时
    var requestState: AdRequestStateMessage? = null
    open fun updateRequestState(requestState: AdRequestStateMessage) {
        this.requestState = requestState
        // filledAdTime is the elapsed time since requestAdElapsedTime plus requestAdTime. Example:
        // request at elapsed 5000, now 5800, requestAdTime 1000 gives 1800. The message's fields
        // must already be filled in by the caller.
        this.requestState!!.filledAdTime =
            SystemClock.elapsedRealtime() - this.requestState!!.requestAdElapsedTime + this.requestState!!.requestAdTime
        // 更新该素材之后，需要重新生成
        materialRecord =
            MetisMaterialRecord(adWrapper.spaceId, this.requestState)
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    open fun onMaterialsLoaded(
        container: List<MtrVElm>,
        newMaterial: Boolean
    ) {
    }

    /**
     * 设置点击事件监听器
     *
     * @param mcl 点击事件监听器
     */
    override fun setOnMaterialClickListener(mcl: OnMaterialClickListener) {
        clickListener = mcl
    }

    /**
     * 设置关闭事件监听器
     *
     * @param mcl
     */
    override fun setOnMaterialCloseListener(mcl: OnMaterialCloseListener) {
        closeListener = mcl
    }

    /**
     * 素材展示时间
     */
    private var impressionTime: Long = 0
    private var cacheKeyValue: String? = null
    /**
     * App-side exposure: takes the delayed-record branch of recordExpose.
     */
    open fun onShown() {
        recordExpose(false)
    }

    /**
     * SDK-side exposure: the SSP flag is set and reported first, then materialRecord is told of
     * the SDK exposure.
     */
    override fun onSSPShown() {
        recordExpose(true)
        materialRecord?.onSDKExpose()
    }

    private var impressionPolicyReported = false
    private var exposeDataReported = false
    private var detailDataReported = false
    private var impressionDataReported = false
    private var closeDataReported = false
    private var clickDataReported = false
    /**
     * Each call notifies materialRecord, refreshes MaterialTracker data and records a timeline
     * impression. The corpseCollector clearing, the detailed impression record and the Impression
     * policy event happen once each.
     */
    fun recordExpose(isSSPExpose: Boolean) {
        materialRecord?.onExpose()
        // Only the first exposure sets impressionTime, so later click intervals are measured from
        // the first exposure.
        if (impressionTime == 0L) {
            impressionTime = Clock.elapsedRealtime()
        }
        // The flag is set even when placement is null or no corpseCollector exists, so a placement
        // assigned later never triggers clearing.
        if (!exposeRecorded) {
            val placement = placement
            if (placement != null) {
                val corpseCollector = ArmadaManager.instance.corpseCollector
                if (corpseCollector != null) {
                    corpseCollector.clearRecord(
                        getMaterialSpace(),
                        placement,
                        cacheKey
                    )
                }
            }
            exposeRecorded = true
        }

        // ArmadaSDK 客户端数据采集
        val materialTracker = MaterialTracker.getMaterialTracker(
            adWrapper.spaceId
        )
        // The tracker always receives the impression time, but its data is only recorded when the
        // utility allows optional usage.
        if (materialTracker != null) {
            materialTracker.impressionTime = impressionTime
            val utility = ArmadaManager.sUtility
            if (utility != null && utility.optionalUsageEnabled()) {
                ArmadaManager.sDataCollect?.recordData(
                    materialTracker.dataPath,
                    materialTracker.toDataMap()
                )
            }
        }
        //记录展示
        val lastSpaceImpressionTime =
            MaterialEventTimeline.getInstance().getLastSpaceImpressionTime(adWrapper.spaceId)
        val lastTypeImpressionTime =
            MaterialEventTimeline.getInstance().getLastTypeImpressionTime(adWrapper.spaceId, materialType)
        val hostContext = ArmadaManager.sHostContext
        // Network type is read now, before the delayed record runs, and counts as false when there
        // is no host context.
        val isWiFi =
            if (hostContext != null) DeviceInfoUtils.isUnmeteredNetwork(
                hostContext
            ) else false
        // The SSP path sends the impression data at once; it also sets sspExposed, which a pending
        // delayed record reads when it runs.
        if (isSSPExpose) {
            sspExposed = true
            reportImpressionData()
        } else {
            // Activity state and name are captured now because the record is built two seconds
            // later, when the visible activity may have changed.
            SSPInfoBuffer.cacheInfo()
            val stateName = ActivityTracker.instance.currentStateName
            val activityName = ActivityTracker.instance.visibleActivityName
            val activityState = ActivityTracker.instance.getStateCode()
            // The no-argument Handler binds to the calling thread's Looper, so recordExpose must
            // be called on a thread that has one; the record is built 2000 ms later.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    recordImpressionData(
                        lastSpaceImpressionTime,
                        lastTypeImpressionTime,
                        isWiFi,
                        stateName,
                        activityState,
                        activityName
                    )
                }

            }, 2 * 1000)
        }
        // Recorded after the last-impression times were read, so those times describe the previous
        // impression rather than this one.
        MaterialEventTimeline.getInstance().recordImpression(adWrapper.spaceId, materialType)
        // 记录页面活跃session
        ActivityTracker.instance.startSession(this)
        // The flag is set even when loaderType is null, so a loader type assigned later is never
        // reported as an Impression.
        if (!impressionPolicyReported) {
            val type = loaderType
            if (type != null) {
                val placementName = if (placement != null) placement!! else ""
                ArmadaManager.sPolicyControl?.recordEvent(
                    PolicyEvent.Impression,
                    type.platform.platformName,
                    type.typeName,
                    adWrapper.spaceId,
                    placementName
                )
            }
            impressionPolicyReported = true
        }
    }

    /**
     * Builds and sends the detailed impression map once, with the values captured when
     * recordExpose scheduled it.
     */
    private fun recordImpressionData(
        lastSpaceImpressionTime: Long,
        lastTypeImpressionTime: Long,
        isWiFi: Boolean,
        stateName: String,
        activityState: Int,
        activityName: String
    ) {
        if (!paramsRecorded) {
            // Reads sspExposed when the record runs, so an SSP exposure within the two-second
            // delay sends edType 0 instead of 1.
            if (sspExposed) {
                reportSSPEvent(0)
            } else {
                reportSSPEvent(1)
            }
            materialImpl.onRecordImpression()
            // A plain HashMap; StringFog-decoded keys name each field.
            val arrayMap = HashMap<String, Any?>()
            arrayMap[StringFog.decrypt("")] = adWrapper.spaceId
            arrayMap[StringFog.decrypt("")] = index
            arrayMap[StringFog.decrypt("")] =
                ArmadaManager.instance.getArmadaConfigVersionTimestamp(
                    adWrapper.spaceId
                )
            arrayMap[StringFog.decrypt("")] = materialType
            val placement = placement
            if (placement != null) {
                arrayMap[StringFog.decrypt("")] = placement
            }
            arrayMap[StringFog.decrypt("")] = fromSsp
            arrayMap[StringFog.decrypt("")] = statusCode
            arrayMap[StringFog.decrypt("")] = errorCode
            arrayMap[StringFog.decrypt("")] = impressionType
            arrayMap[StringFog.decrypt("")] = showType
            arrayMap[StringFog.decrypt("")] = channelTag
            arrayMap[StringFog.decrypt("")] = ExceptionTrack.getProcessId()
            arrayMap[StringFog.decrypt("")] = ExceptionTrack.getCaughtExceptionCount()
            arrayMap[StringFog.decrypt("")] = cacheKey
            arrayMap[StringFog.decrypt("")] = impressionTime
            // Intervals are added only when an earlier impression exists. Example: impressionTime
            // 50000 and a previous space impression at 20000 gives 30000.
            if (lastSpaceImpressionTime > 0) {
                arrayMap[StringFog.decrypt("")] = impressionTime - lastSpaceImpressionTime
            }
            if (lastTypeImpressionTime > 0) {
                arrayMap[StringFog.decrypt("")] = impressionTime - lastTypeImpressionTime
            }
            arrayMap[StringFog.decrypt("")] = isWiFi
            val extraInfo = this.extraInfo
            if (extraInfo != null) {
                arrayMap[StringFog.decrypt("")] = extraInfo
            }
            arrayMap[StringFog.decrypt("")] = requestKind.typeName
            // Applied before the three activity keys below, so extraParams can override every
            // earlier key but not those three.
            if (extraParams != null) {
                arrayMap.putAll(extraParams!!)
            }
            arrayMap[StringFog.decrypt("")] = stateName
            arrayMap[StringFog.decrypt("")] = activityState
            arrayMap[StringFog.decrypt("")] = activityName
            // Internal ad contexts go to the internal data sink; all others go to the regular one.
            if (adWrapper.isInternal) {
                ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), arrayMap)
            } else {
                ArmadaManager.sDataCollect?.recordData(
                    StringFog.decrypt(""),
                    arrayMap
                )
            }
            paramsRecorded = true
        }
    }

    /**
     * This report, and the detail, impression, click and close reports below, each send the base
     * map and the id map once per instance under their own event names.
     */
    fun reportExposeData() {
        if (!exposeDataReported) {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildBaseParams())
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildIdParams())
            exposeDataReported = true
        }
    }

    fun reportDetailData() {
        if (!detailDataReported) {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildBaseParams())
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildIdParams())
            detailDataReported = true
        }
    }

    private fun reportImpressionData() {
        if (!impressionDataReported) {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildBaseParams())
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildIdParams())
            impressionDataReported = true
        }
    }

    private fun reportClickData() {
        if (!clickDataReported) {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildBaseParams())
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildIdParams())
            clickDataReported = true
        }
    }

    private fun reportCloseData() {
        if (!closeDataReported) {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildBaseParams())
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildIdParams())
            closeDataReported = true
        }
    }

    /**
     * Holds only the space id.
     */
    private fun buildIdParams(): HashMap<String, Any?> {
        val idParams = HashMap<String, Any?>()
        idParams[StringFog.decrypt("")] = adWrapper.spaceId
        return idParams
    }

    /**
     * Missing placement or loader type name are sent as empty strings, so every key is always
     * present.
     */
    private fun buildBaseParams(): HashMap<String, Any?> {
        val baseParams = HashMap<String, Any?>()
        baseParams[StringFog.decrypt("")] = adWrapper.spaceId
        baseParams[StringFog.decrypt("")] = if (placement != null) placement else ""
        val typeName = loaderType?.typeName
        baseParams[StringFog.decrypt("")] = if (typeName != null) typeName else ""
        return baseParams
    }

    /**
     * Guard onClick and onClose; they are never reset, even after destroy.
     */
    private var clicked = false
    private var closed = false
    /**
     * 记录点击事件，点击类型取自 [setClickType]
     */
    override fun onClick() {
        // The material record and click listener are notified on every click; everything inside
        // the guard runs for the first click only.
        materialRecord?.onClicked()
        clickListener?.onMaterialClick()
        if (!clicked) {
            EventDispatcher.notifyClick(this)
            // Stamps the pending impression record with wall-clock time, marks it as filled and
            // persists it before the observer's own report.
            val observer = impressionObserver
            if (observer != null) {
                observer.impressionRecord.exposureTime = System.currentTimeMillis()
                observer.impressionRecord.hasFill = true
                ImpressionStore.instance.save(observer.impressionRecord)
            }
            // Uses the code from setClickType, or 0 if it was never called.
            addClickTypeReport(clickTypeCode)
            // Read before recordClick so the intervals below measure from the previous click.
            val lastSpaceClickTime = MaterialEventTimeline.getInstance()
                .getLastSpaceClickTime(adWrapper.spaceId)
            val lastTypeClickTime = MaterialEventTimeline.getInstance()
                .getLastTypeClickTime(adWrapper.spaceId, materialType)
            MaterialEventTimeline.getInstance()
                .recordClick(adWrapper.spaceId, materialType)
            val arrayMap = HashMap<String, Any?>()
            arrayMap[StringFog.decrypt("")] = adWrapper.spaceId
            arrayMap[StringFog.decrypt("")] = index
            arrayMap[StringFog.decrypt("")] =
                ArmadaManager.instance.getArmadaConfigVersionTimestamp(
                    adWrapper.spaceId
                )
            arrayMap[StringFog.decrypt("")] = materialType
            val placement = placement
            if (placement != null) {
                arrayMap[StringFog.decrypt("")] = placement
            }
            arrayMap[StringFog.decrypt("")] = ExceptionTrack.getProcessId()
            arrayMap[StringFog.decrypt("")] = ExceptionTrack.getCaughtExceptionCount()
            arrayMap[StringFog.decrypt("")] = cacheKey
            arrayMap[StringFog.decrypt("")] = Clock.elapsedRealtime()
            // The interval starts from the first exposure. The policy duration is multiplied by
            // 1000 before comparing, so with duration 3 a click 2500 after exposure is recorded as
            // a FastClick, while one at 3000 is not.
            if (impressionTime > 0) {
                val clickInterval = Clock.elapsedRealtime() - impressionTime
                arrayMap[StringFog.decrypt("")] = clickInterval
                val policyControl = ArmadaManager.sPolicyControl
                if (policyControl != null) {
                    val type = loaderType
                    if (type != null) {
                        val duration =
                            policyControl.getDuration(type.platform.platformName)
                        if (clickInterval < duration * 1000L) {
                            policyControl.recordEvent(
                                PolicyEvent.FastClick,
                                type.platform.platformName,
                                type.typeName,
                                adWrapper.spaceId,
                                if (this.placement != null) this.placement!! else ""
                            )
                            if (ArmadaManager.sDebugMode) {
                                AppLog.logError(
                                    adWrapper,
                                    StringFog.decrypt("")
                                )
                            }
                        }
                    }
                }
            } else {
                // A click with no exposure recorded sends an interval of 0 and skips the
                // fast-click check.
                arrayMap[StringFog.decrypt("")] = 0
            }
            // The clock is read again here, slightly later than the timestamp stored above.
            val clickTime = Clock.elapsedRealtime()
            if (lastSpaceClickTime > 0) {
                arrayMap[StringFog.decrypt("")] = clickTime - lastSpaceClickTime
            }
            if (lastTypeClickTime > 0) {
                arrayMap[StringFog.decrypt("")] = clickTime - lastTypeClickTime
            }
            // The network flag is omitted entirely when there is no host context, unlike the
            // impression record, which sends false.
            val hostContext = ArmadaManager.sHostContext
            if (hostContext != null) {
                arrayMap[StringFog.decrypt("")] =
                    DeviceInfoUtils.isUnmeteredNetwork(hostContext)
            }
            arrayMap[StringFog.decrypt("")] = requestKind.typeName
            if (extraParams != null) {
                arrayMap.putAll(extraParams!!)
            }
            if (adWrapper.isInternal) {
                ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), arrayMap)
            } else {
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), arrayMap)
            }
            ArmadaManager.sFBEventLogger?.recordFBEvent(StringFog.decrypt(""))
            reportClickData()
            // The Click policy event is sent for every first click, whether or not it was also
            // recorded as a FastClick.
            val type = loaderType
            if (type != null) {
                val placementName = if (this.placement != null) this.placement!! else ""
                ArmadaManager.sPolicyControl?.recordEvent(
                    PolicyEvent.Click,
                    type.platform.platformName,
                    type.typeName,
                    adWrapper.spaceId,
                    placementName
                )
            }
            clicked = true
        }
    }

    /**
     * Runs once. The close report and the impression record update are done before the close
     * listener is called.
     */
    override fun onClose() {
        if (closed) {
            return
        }
        reportCloseData()
        val observer = impressionObserver
        if (observer != null) {
            observer.impressionRecord.hasClose = true
            ImpressionStore.instance.save(observer.impressionRecord)
        }
        closeListener?.onMaterialClose()
        closed = true
    }

    /**
     * Builds SSPInfo through createSSPInfo, so subclasses that override it also change this
     * report.
     */
    protected fun reportSSPEvent(edType: Int) {
        val info = createSSPInfo(SSPInfo.SSP_STAT_TYPE_ED)
        info.edType = edType
        info.sendSSP()
    }

    protected fun addClickTypeReport(clickType: Int) {
        val info = createSSPInfo(SSPInfo.SSP_STAT_TYPE_CLICK)
        info.clickType = clickType
        info.sendSSP()
    }

    private var clickTypeCode = 0
    private var clickListener: OnMaterialClickListener? = null
    private var closeListener: OnMaterialCloseListener? = null

    // 渠道 tag
    var channelTag = ""

    /**
     * SDK 上报的曝光类型
     */
    var impressionType = 0

    /**
     * APP端素材的展示类型
     */
    var showType = 0
    /**
     * statusCode and errorCode are sent unchanged in the impression record; nothing in this class
     * assigns them.
     */
    var statusCode = 0
    var errorCode = 0

    /**
     * Null before initImpressionObserver, after the observer reports, and after destroy.
     */
    private var impressionObserver: ImpressionObserver? = null
    var placement: String? = null
    private var sspExposed = false
    var cacheKey: String
        get() {
            // Created on first read and kept, so every report from this material shares one key
            // unless the setter replaces it.
            if (cacheKeyValue == null) {
                cacheKeyValue = DeviceInfoUtils.createRequestId(adWrapper.spaceId)
            }
            return cacheKeyValue as String
        }
        set(cacheKey) {
            this.cacheKeyValue = cacheKey
        }
    private var sspTag: String? = null
    /**
     * Returned by getPriority, which subclasses can override; it is used when applying impression
     * events to the record.
     */
    private var priority = 0

    /**
     * 设置点击的类型
     *
     * @param type 点击类型
     */
    fun setClickType(type: Int) {
        // Accepts 0 up to CT_COUNT - 1; anything else throws instead of being clamped.
        if (type < 0 || type >= SSPInfo.CT_COUNT) {
            throw IllegalArgumentException(StringFog.decrypt(""))
        }
        clickTypeCode = type
    }

    private var viewTracker: ExposureTracker? = null
    /**
     * Listeners are cleared before the implementation is destroyed, so callbacks during teardown
     * reach no listener. The observer is unregistered and the exposure tracker stopped.
     */
    override fun destroy() {
        materialRecord?.onDestory()
        clickListener = null
        closeListener = null
        materialImpl.destroy()
        if (impressionObserver != null) {
            ImpressionMonitor.instance
                .deleteObserver(impressionObserver)
            impressionObserver = null
        }
        viewTracker?.stop()
        // A material destroyed without any exposure has its corpseCollector record removed, as
        // long as it has a placement.
        if (!exposeRecorded) {
            val placement = placement
            if (placement != null) {
                val corpseCollector = ArmadaManager.instance.corpseCollector
                if (corpseCollector != null) {
                    corpseCollector.removeRecord(
                        getMaterialSpace(),
                        placement,
                        cacheKey
                    )
                }
            }
        }
    }

    /**
     * Writes the default back into validDuration, so getValidDuration then returns the default
     * rather than the original value.
     */
    private fun resolveValidDuration(): Long {
        if (validDuration <= 0) {
            validDuration = defaultExpire
        }
        return validDuration
    }

    override fun getRequestType(): MtrRqTp {
        return requestKind
    }

    /**
     * Returning true accepts the event, and the observer reports and detaches on it. The default
     * accepts the first event, so subclasses override this to wait for a specific one.
     */
    protected open fun filterImpressionEvent(event: ImpressionMonitor.ImpressionEvent): Boolean {
        return true
    }

    /**
     * Construction builds a record from the monitor's current event, this material's SSP info and
     * the monitor's request data, saves it and registers the observer with the monitor.
     */
    inner class ImpressionObserver(primaryState: Int) : Observer {
        var impressionRecord: ImpressionRecord

        init {
            val info = ImpressionMonitor.instance.currentEvent
            impressionRecord = ImpressionRecord()
            impressionRecord.primaryState = primaryState
            ImpressionRecord.RecordUpdater.applyResult(impressionRecord, info, getPriority())
            ImpressionRecord.RecordUpdater.applyInfo(impressionRecord, createSSPInfo(SSPInfo.SSP_STAT_TYPE_ED))
            ImpressionRecord.RecordUpdater.applyRequest(
                impressionRecord,
                ImpressionMonitor.instance.requestPage,
                ImpressionMonitor.instance.requestAction,
                ImpressionMonitor.instance.requestTime
            )
            if (ImpressionMonitor.isDebugEnabled) {
                AppLog.logDebug(
                    ImpressionMonitor.tag,
                    StringFog.decrypt("") + info.toString() + StringFog.decrypt("") + impressionRecord.toString()
                )
            }
            ImpressionStore.instance.save(impressionRecord)
            ImpressionMonitor.instance.addObserver(this)
        }

        override fun update(observable: Observable, o: Any) {
            // Ignores events delivered after the outer material has dropped its observer, such as
            // after destroy or an earlier report.
            if (getImpressionObserver() == null) return
            val impressionEvent = o as ImpressionMonitor.ImpressionEvent
            ImpressionRecord.RecordUpdater.applyResult(impressionRecord, impressionEvent, getPriority())
            if (ImpressionMonitor.isDebugEnabled) {
                AppLog.logDebug(
                    ImpressionMonitor.tag,
                    StringFog.decrypt("") + impressionEvent.toString() + StringFog.decrypt("") + impressionRecord.toString()
                )
            }
            ImpressionStore.instance.save(impressionRecord)
            // An accepted event sends the record with true, removes it from the store and
            // unregisters, so the record is reported once. A rejected event leaves it saved and
            // keeps listening.
            if (filterImpressionEvent(impressionEvent)) {
                if (ImpressionMonitor.isDebugEnabled) {
                    AppLog.logDebug(
                        ImpressionMonitor.tag,
                        StringFog.decrypt("") + impressionRecord.toString()
                    )
                }
                ImpressionReporter.report(impressionRecord, true)
                ImpressionStore.instance.delete(impressionRecord)
                if (getImpressionObserver() != null) {
                    ImpressionMonitor.instance
                        .deleteObserver(getImpressionObserver())
                    setImpressionObserver(null)
                }
            }
        }
    }

    fun getImpressionObserver(): ImpressionObserver? {
        return impressionObserver
    }

    fun setImpressionObserver(impressionObserver: ImpressionObserver?) {
        this.impressionObserver = impressionObserver
    }

    open fun getPriority(): Int {
        return priority
    }

    /**
     * The material type becomes the record's primaryState. The observer's constructor already
     * registers it with the monitor.
     */
    fun initImpressionObserver() {
        impressionObserver = ImpressionObserver(materialType)
        ImpressionMonitor.instance.addObserver(impressionObserver)
    }

    /**
     * Refreshes and persists the record with the monitor's current event without reporting it;
     * does nothing when no observer exists.
     */
    protected fun reportImpressionStats() {
        val observer = impressionObserver
        if (observer != null) {

            // update event info
            ImpressionRecord.RecordUpdater.applyResult(
                observer.impressionRecord,
                ImpressionMonitor.instance.currentEvent,
                getPriority()
            )
            ImpressionStore.instance.save(observer.impressionRecord)
            if (ImpressionMonitor.isDebugEnabled) {
                AppLog.logDebug(
                    ImpressionMonitor.tag,
                    StringFog.decrypt("") + getPriority() + StringFog.decrypt("") + observer.impressionRecord.toString()
                )
            }
        }
    }

    /**
     * Only the first call starts a tracker; later calls with a different view are ignored until
     * destroy stops it.
     */
    fun bindView(rootView: View) {
        if (viewTracker == null) {
            val tracker =
                ExposureTracker.createTracker(this)
            tracker.start(rootView)
            viewTracker = tracker
        }
    }

    /**
     * 获取SSP的ID
     *
     * @return SSP的ID
     */
    open fun getSspId(): Int {
        return materialImpl.getSspId()
    }

    open fun setSspTag(sspTag: String?) {
        this.sspTag = sspTag
    }

    open fun getSspTag(): String? {
        return sspTag
    }

    /**
     * Sent with the impression record only when a subclass supplies a non-null value.
     */
    open val extraInfo: String? = null

    /**
     * 构建 SSPInfo，子类可覆盖
     *
     * @param statType 哪个地方上报
     */
    protected open fun createSSPInfo(statType: Int): SSPInfo {
        return SSPInfo(
            statType, adWrapper.spaceId, getSspId(),
            cacheKey, placement, sourceName, getSspTag()
        )
    }

    var sourceName: String? = null

    companion object {
        @JvmField
        val LOG_TAG: String = StringFog.decrypt(
            ""
        )
        @JvmField
        val DEBUG_TAG: String = StringFog.decrypt(
            ""
        )
    }

    /**
     * Runs after the property initializers above, then registers this object as the
     * implementation's listener before storing the duration and index.
     */
    init {
        adWrapper = ad
        materialImpl = impl
        requestKind = MtrRqTp.RT
        channelTag = ""
        materialImpl.setMaterialImplListener(this)
        this.validDuration = validDuration
        this.index = index
    }
}

/*
 * Keeps a queue of ad materials filled for one ad slot through one platform implementation
 * (`impl`). Each request is checked against policy limits, a no-fill cap and the free cache space.
 * `loadAsync` runs the checks in a `RequestTask` on a background executor. Its `onPostExecute`
 * then sets the state to loading, sizes the request as capacity minus queued count, and posts
 * `MSG_LOAD` to a `LoaderHandler`, which calls `startRequest` and arms a timeout. The impl answers
 * through the `ILoadImplListener` callbacks, which wrap results into `BaseMaterial`, ask again
 * until `pendingCount` is used up, and end in `onRequestFinished`; that moves the state and posts
 * listener callbacks on the same handler. Readers use `peekMaterial` and `pollMaterials`, which
 * first drop expired entries, and `pollMaterials` may start a refill; eCPM values arrive on a
 * separate path and decide the ordering in `compareTo`.
 */
package com.gardavio.android.armada.loader

import android.content.BroadcastReceiver
import android.content.ComponentCallbacks
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.impl.ILoadImplListener
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdContext
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.CacheStateRecorder
import com.gardavio.android.armada.sdk.MaterialDedupFilter
import com.gardavio.android.armada.sdk.impression.ImpressionFrequencyLimiter
import com.gardavio.android.armada.sdk.policy.PolicyEvent
import com.gardavio.android.armada.sdk.policy.PolicyStatus
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.Clock
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.metis.quality.domestic.MetisRecord
import com.gold.miner.mania.StringFog
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Subclasses supply the cache capacity and the material wrapper type. Sorting a collection of
 * loaders uses `comparePriority`, so the highest eCPM comes first.
 */
abstract class BaseMaterialLoader(adSlot: AdContext, private val impl: LoadImpl,
    private val placementId: String?, private var loadIndex: Int):
    ILoadImplListener, Comparable<BaseMaterialLoader> {

    /**
     * Mutable so that `setAdSlot` can swap the slot; every report, cache key and policy lookup
     * reads the current value, not the constructor argument.
     */
    private var adSlot = adSlot

    /**
     * Upper bound for the queue. `onPostExecute` requests capacity minus queued materials, e.g.
     * capacity 3 with 1 material still cached asks the impl for 2.
     */
    abstract fun getCacheCapacity(): Int
    /**
     * Called by `addMaterial` once per impl result; the returned wrapper is then stamped with
     * request metadata and appended to `materials`.
     */
    abstract fun createMaterial(impl: MaterialImpl): BaseMaterial

    /**
     * Copied into every new material as its `sourceName` by `addMaterial`, and also passed into
     * both SSP records.
     */
    private var searchId: String? = null


    /**
     * 是否启用加载
     */
    private var loadEnabled: Boolean = true

    /**
     * 加载状态
     */
    private var state: Int = STATE_IDLE
    /**
     * 是否启用补充加载
     */
    private var refillEnabled: Boolean = true
    /**
     * Overwritten by `RequestTask` when a request really starts. It is stamped on each material,
     * reported in request stats, and decides whether follow-up load messages carry the refill flag
     * (`RF`).
     */
    private var requestType: MtrRqTp = MtrRqTp.RT
    /**
     * A concurrent queue, so iteration in `removeExpired` and the `getMax*` methods tolerates
     * concurrent polls and appends without throwing. Materials are appended at the tail and taken
     * from the head.
     */
    private var materials = ConcurrentLinkedQueue<BaseMaterial>()
    /**
     * Stored per request; merged into the request stats map and copied onto each material created
     * while it is set.
     */
    private var extraParams: Map<String, Any?>? = null
    /**
     * 物料请求次数, 记录本次物料请求时一共请求的次数
     */
    private var requestedCount: Int = 0
    /**
     * 物料填充次数, 记录本次请求到物料的次数
     */
    private var filledCount: Int = 0
    /**
     * 等待加载任务记录, 记录本次请求剩余的等待任务数
     */
    private var pendingCount: Int = 0
    /**
     * 每次物料请求时
     * 判断是否能够能够展示的时间间隔(秒), 设置为0时不进行时间间隔判断
     */
    private var impressionIntervalSec: Int = 0
    /**
     * 每次物料请求时
     * 判断是否能够展示的次数限制, 设置为0时不进行次数限制判断
     */
    private var impressionLimit: Int = 0
    /**
     * 每次物料请求时
     * 判断是否能够能够点击的时间间隔(秒), 设置为0时不进行时间间隔判断
     */
    private var clickIntervalSec: Int = 0
    /**
     * 每次物料请求时
     * 判断是否能够能够点击的次数限制, 设置为0时不进行次数限制判断
     */
    private var clickLimit: Int = 0

    /**
     * Fallback eCPM: `getEcpm` returns it whenever `ecpm` is not positive, and `requestMaterial`
     * reports it at once for impls that cannot update eCPM.
     */
    private var defaultEcpm : Double = 0.0
    /**
     * Set only by the eCPM callbacks, and only while `ecpmPending` is true, so one value is
     * accepted per request.
     */
    private var ecpm: Double = 0.0
    /**
     * When false, eCPM results are still stored, but the listener is not told about them.
     */
    private var ecpmReady : Boolean = false
    /**
     * 是否等待ecpm更新
     */
    private var ecpmPending: Boolean = false

    /**
     * 数据收集, 请求时间
     */
    private var requestTime: Long = 0L
    /**
     * 请求开始的实际时间
     */
    private var startRealtime: Long = 0L
    /**
     * 请求NoFill统计时长(小时)
     */
    private var noFillHours: Int = 0
    /**
     * NoFillHours时长内, 最大失败Nofill次数
     */
    private var noFillCount : Int = 0
    /**
     * ssp request/fill id
     */
    private var sspKey: String? = null
    /**
     * 是否占用中
     */
    private var busy: Boolean = false

    /**
     * Every callback is posted to the loader handler, so it runs on the loader's looper.
     * `onRefillNeeded` fires in the middle of a request, when some materials have arrived but more
     * are still pending.
     */
    interface LoaderListener {

        fun onLoaderSucceed()
        fun onLoaderFailed()
        fun onLoaderEcpmUpdated()
        fun onLoaderEcpmUpdateFailed()
        fun onRefillNeeded()
    }

    /**
     * Bound to the loader's looper. `MSG_LOAD` carries two flags in a Bundle; `MSG_TIMEOUT` has no
     * payload and only ends a request that is still loading.
     */
    class LoaderHandler(private val loader: BaseMaterialLoader):
        Handler(loader.getLooper()) {

        companion object {
            const val MSG_LOAD = 1
            const val MSG_TIMEOUT = 2
            private val KEY_ALLOW_REFILL = StringFog.decrypt("")
            private val KEY_REFILL_REQUEST = StringFog.decrypt("")
        }

        override fun handleMessage(msg: Message) {
            msg.let {
                when(it.what) {
                    MSG_LOAD -> {
                        val data = it.data
                        // A missing Bundle or missing key reads as false for both flags.
                        val allowRefill = data?.getBoolean(KEY_ALLOW_REFILL, false) ?: false
                        val refillRequest = data?.getBoolean(KEY_REFILL_REQUEST, false) ?: false
                        loader.startRequest(allowRefill, refillRequest)
                    }
                    MSG_TIMEOUT -> {
                        // `handleTimeout` checks the state itself, so a timeout that fires after
                        // the request has finished does nothing.
                        loader.handleTimeout()
                    }
                }
            }
        }

        /**
         * Queued at the back of the looper, so the load runs only after anything already posted to
         * this handler.
         */
        fun sendLoadMessage(allowRefill: Boolean, refillRequest: Boolean) {
            val msg = Message()
            msg.what = MSG_LOAD
            val data = Bundle()
            data.putBoolean(KEY_ALLOW_REFILL, allowRefill)
            data.putBoolean(KEY_REFILL_REQUEST, refillRequest)
            msg.data = data

            sendMessage(msg)
        }

        /**
         * The delay comes from `getMaxTimeOutTime`; `onRequestFinished` and `onPostExecute` remove
         * any that are still queued.
         */
        fun sendTimeoutDelayed(delayMillis: Long) {
            sendEmptyMessageDelayed(MSG_TIMEOUT, delayMillis)
        }
    }
    
    /**
     * Lazy, so the looper is looked up on first use, after construction. That lets a subclass
     * override of the open `getLooper` see its own initialized fields.
     */
    private val handler: LoaderHandler by lazy {
        LoaderHandler(this)
    }

    companion object {

        /**
         * The state goes from IDLE to LOADING in `onPostExecute`, then to FILLED or back to IDLE
         * in `onRequestFinished`. The negative codes are what timeout and generic failures pass to
         * the fill and failure reports.
         */
        private const val STATE_IDLE = 0
        private const val STATE_LOADING = 1
        private const val STATE_FILLED = 2
        private const val CODE_TIMEOUT = -2001
        private const val CODE_NO_FILL = -2002
        private const val CODE_ERROR = -2003

        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }

    /**
     * Registration happens while the base constructor runs, before any subclass initializer, so a
     * callback delivered that early would reach a partly built subclass.
     */
    init {
        @Suppress("LeakingThis")
        impl.setLoadImplListener(this)
    }

    protected fun getAdSlot() = adSlot

    protected fun getImpl() = impl

    protected fun getPlacementId() = this.placementId

    protected fun getLoadIndex() = loadIndex

    protected fun setAdSlot(adSlot: AdContext) {
        this.adSlot = adSlot
    }

    /**
     * Delegates to the open `comparePriority`, so subclasses can change the sort order without
     * overriding `Comparable`.
     */
    override fun compareTo(other: BaseMaterialLoader): Int {
        return comparePriority(other)
    }

    /**
     * 更新加载索引
     */
    protected fun setAdIndex(adIndex: Int) {
        // Changes only the loader's index; `updateLoadIndex` also updates the index of every
        // material already queued.
        loadIndex = adIndex
    }

    fun setSearchId(searchId: String?) {
        this.searchId = searchId
    }

    fun getSearchId(): String? {
        return searchId
    }

    /**
     * 设置是否启用加载
     */
    fun setLoadEnabled(enabled: Boolean) {
        this.loadEnabled = enabled
    }

    /**
     * 是否启用加载
     */
    fun isLoadEnabled(): Boolean {
        return loadEnabled
    }

    /**
     * Exposed to subclasses through `getExpireMillis`; `setExpireMinutes` writes the same field
     * after converting minutes to milliseconds.
     */
    private var expireMillis: Long = 0

    protected fun setExpireMillis(expireMillis: Long) {
        this.expireMillis = expireMillis
    }

    protected fun getExpireMillis(): Long {
        return this.expireMillis
    }

    fun setRequestType(requestType: MtrRqTp) {
        this.requestType = requestType
    }

    fun getRequestType(): MtrRqTp {
        return requestType
    }

    fun setExtraParams(extraParams: Map<String, Any?>?) {
        this.extraParams = extraParams
    }

    fun getExtraParams(): Map<String, Any?>? {
        return extraParams
    }

    /**
     * Replaces the queue reference only; materials in the previous queue are neither destroyed nor
     * moved.
     */
    fun setMaterials(materials: ConcurrentLinkedQueue<BaseMaterial>) {
        this.materials = materials
    }

    fun getMaterials(): ConcurrentLinkedQueue<BaseMaterial> {
        return this.materials
    }

    /**
     * Zero means no request-stats report is pending: `reportRequestStats` returns early on zero
     * and clears the field after reporting.
     */
    fun setRequestTime(time: Long) {
        requestTime = time
    }

    fun getRequestTime() : Long {
        return requestTime
    }

    /**
     * Uses the impl's own looper when it has one, otherwise a looper that `LooperProvider` hands
     * out for this loader type.
     */
    open fun getLooper(): Looper {
        return impl.looper ?: LooperProvider.provideLooper(this.loaderType).looper
    }

    val loaderType: IMaterialLoaderType
        get() {
            return impl.loaderType
        }

    /**
     * Used as the prefix of every debug log line this loader writes.
     */
    fun getDescription(): String {
        return loaderType.typeName + StringFog.decrypt("") + placementId + StringFog.decrypt("")
    }

    protected fun getSspId(): Int {
        return impl.sspId
    }

    /**
     * A null or empty `placementId` falls back to the slot id as a string, so the result is never
     * null even though the type allows it.
     */
    fun getPlacementKey(): String? {
        return if (TextUtils.isEmpty(placementId)) adSlot.adSlotId.toString() else placementId
    }

    /**
     * Wraps the host context anew for each request, so the impl's activity starts and receiver
     * registrations go through `ContextProxy`.
     */
    private fun createProxyContext(): Context {
        return ContextProxy(ArmadaManager.sHostContext)
    }

    fun isLoading(): Boolean {
        return state == STATE_LOADING
    }

    fun getMaxTimeOutTime(): Long {
        return impl.maxTimeOutTime
    }

    /**
     * Drops expired materials first, then reports 0 whenever the show policy rejects this loader,
     * even if the queue is not empty. The rejection is not logged here.
     */
    fun getCachedCount(): Int {
        removeExpired()
        return if (checkPolicy(false, false)) materials.size else 0
    }

    /**
     * 获取物料当前可用最大有效期时长
     */
    fun getMaxWaitTime(): Long {
        var waitTime: Long = 0L
        for (material in materials) {
            val tempWaitTime = material.remainingValidTime
            if (tempWaitTime > waitTime) {
                waitTime = tempWaitTime
            }
        }
        return waitTime
    }

    /**
     * 获取物料当前可用最近请求时间
     */
    fun getMaxRequestTime(): Long {
        // Same scan as `getMaxWaitTime`, over the request time stamped by `addMaterial`; 0 when
        // nothing is queued.
        var maxRequestTime: Long = 0L
        for (material in materials) {
            val requesTime = material.getRequestTime()
            if (requesTime > maxRequestTime) {
                maxRequestTime = requesTime
            }
        }
        return maxRequestTime
    }

    /**
     * Slot id and load index joined by a separator, so two loaders on one slot with different
     * indexes get different keys.
     */
    protected fun getCacheKey(): String {
        return adSlot.adSlotId.toString() + StringFog.decrypt("") + loadIndex
    }

    private fun setEcpmPendingFlag(ecpmPending: Boolean) {
        this.ecpmPending = ecpmPending
    }

    fun isEcpmPendingFlag(): Boolean {
        return ecpmPending
    }

    /**
     * A non-positive `ecpm` means none has been received; e.g. `ecpm` 0.0 with `defaultEcpm` 1.2
     * returns 1.2.
     */
    fun getEcpm() : Double {
        return if (this.ecpm > 0) this.ecpm else defaultEcpm
    }

    fun setDefaultEcpm(defaultEcpm: Double) {
        this.defaultEcpm = defaultEcpm
    }

    /**
     * Builds a fresh map on each call, so callers can add their own keys without affecting other
     * reports.
     */
    private fun buildBaseParams(): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>()
        params[StringFog.decrypt("")] = adSlot.adSlotId
        params[StringFog.decrypt("")] = getPlacementKey() ?: ""
        params[StringFog.decrypt("")] = loaderType.typeName
        return params
    }

    /**
     * Runs on the handler for the first `MSG_LOAD` and for each follow-up while `pendingCount`
     * stays positive, asking only for the count still missing. `recordSspRequest` renews `sspKey`
     * before `requestMaterial` reads it without renewing, so the impl's search id, the request
     * record and the later fill record share one key.
     */
    private fun startRequest(allowRefill: Boolean, refillRequest: Boolean) {
        //统计
        recordSspRequest(this.pendingCount)

        MetisRecord.onSingleAdFetch(impl.sspId, placementId)
        if (ArmadaManager.sDebugMode) {
            AppLog.logWarn(adSlot, getDescription() + StringFog.decrypt(""))
        }

        //记录placementId的请求时间
        placementId?.let {
            // Read back by `reportFill` to report how long ago this placement was last requested.
            ArmadaManager.sSettings?.setLastRequestTime(it, Clock.now())
        }

        //数据统计
        val baseParams = buildBaseParams()
        baseParams[StringFog.decrypt("")] = pendingCount
        baseParams[StringFog.decrypt("")] = refillRequest
        // Times how long building the policy parameters takes, in milliseconds, and adds the
        // result to the same request record.
        val policyParamsStart = System.currentTimeMillis()
        baseParams.putAll(buildPolicyParams())
        baseParams[StringFog.decrypt("")] = System.currentTimeMillis() - policyParamsStart
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), baseParams)

        requestMaterial(createProxyContext(), this.pendingCount, allowRefill)
        // Each load message arms its own timeout; `onRequestFinished` removes every queued one, so
        // none outlives the request.
        if (supportsTimeout()) {
            handler.sendTimeoutDelayed(getMaxTimeOutTime())
        }

        // 统计该平台的加载次数
        ArmadaManager.sPolicyControl?.recordEvent(PolicyEvent.Request,
            loaderType.platform.getPlatformName(), loaderType.typeName, adSlot.adSlotId, placementId ?: "")
    }

    /**
     * Returns an empty map when no policy control is set. If the platform has no stored status,
     * that fact is flagged and a default `PolicyStatus` supplies the values.
     */
    private fun buildPolicyParams(): Map<String, Any?> {
        val params = linkedMapOf<String, Any?>()
        val control = ArmadaManager.sPolicyControl
        if (control != null) {
            val status = control.getPolicies()[loaderType.platform.getPlatformName()]
            params[StringFog.decrypt("")] = status == null
            val vs = status ?: PolicyStatus()
            params[StringFog.decrypt("")] = vs.limit
            params[StringFog.decrypt("")] = vs.level
            params[StringFog.decrypt("")] = vs.count
            params[StringFog.decrypt("")] = vs.timestamp
            params[StringFog.decrypt("")] = vs.bytes
            params[StringFog.decrypt("")] = vs.slots.toString()
            params[StringFog.decrypt("")] = impressionLimit
            params[StringFog.decrypt("")] = impressionIntervalSec
            params[StringFog.decrypt("")] = clickLimit
            params[StringFog.decrypt("")] = clickIntervalSec

            // Platform-wide counts: requests over the last 30 minutes, and impressions, clicks and
            // fast clicks over the last day.
            params[StringFog.decrypt("")] =
                    control.countEvents(PolicyEvent.Request, loaderType.platform.getPlatformName(), TimeUnit.MINUTES.toMillis(30))
            params[StringFog.decrypt("")] =
                    control.countEvents(PolicyEvent.Impression, loaderType.platform.getPlatformName(), TimeUnit.DAYS.toMillis(1))
            params[StringFog.decrypt("")] =
                    control.countEvents(PolicyEvent.Click, loaderType.platform.getPlatformName(), TimeUnit.DAYS.toMillis(1))
            params[StringFog.decrypt("")] =
                    control.countEvents(PolicyEvent.FastClick, loaderType.platform.getPlatformName(), TimeUnit.DAYS.toMillis(1))

            // From here on, values are limited to this slot, loader type and placement key: time
            // since the last request, impression and click, plus the one-day click and impression
            // counts.
            params[StringFog.decrypt("")] = System.currentTimeMillis() - control.getLastEventTime(PolicyEvent.Request,
                    adSlot.adSlotId, loaderType.typeName, getPlacementKey() ?: "")
            params[StringFog.decrypt("")] = control.countMatchingEvents(PolicyEvent.Click,
                    adSlot.adSlotId, loaderType.typeName, getPlacementKey() ?: "", TimeUnit.DAYS.toMillis(1))
            params[StringFog.decrypt("")] = control.countMatchingEvents(PolicyEvent.Impression,
                    adSlot.adSlotId, loaderType.typeName, getPlacementKey() ?: "", TimeUnit.DAYS.toMillis(1))

            params[StringFog.decrypt("")] = System.currentTimeMillis() - control.getLastEventTime(PolicyEvent.Impression,
                    adSlot.adSlotId, loaderType.typeName, getPlacementKey() ?: "")
            params[StringFog.decrypt("")] = System.currentTimeMillis() - control.getLastEventTime(PolicyEvent.Click,
                    adSlot.adSlotId, loaderType.typeName, getPlacementKey() ?: "")
        }
        return params
    }

    /**
     * `doInBackground` runs on the executor from `ImpressionFrequencyLimiter`. By the `AsyncTask`
     * contract, `onPostExecute` runs on the main thread, where the state for a new request is set.
     */
    private inner class RequestTask(private val requestType: MtrRqTp, private val allowRefill: Boolean,
                                    private val params: Map<String, Any?>?): AsyncTask<Any, Void, Boolean>() {

        override fun doInBackground(vararg params: Any?): Boolean? {
            val platform = impl.loaderType.platform
            // The no-fill cap is checked and recorded first, so a capped attempt is logged even
            // when the policy check would also have rejected it.
            val noFillLimited = isNoFillCappedFlag()
            if (noFillLimited && ArmadaManager.sDataCollect != null) {
                val noFillParams = HashMap<String, Any?>()
                noFillParams[StringFog.decrypt("")] = adSlot.adSlotId
                if (placementId != null) {
                    noFillParams[StringFog.decrypt("")] = placementId
                }
                noFillParams[StringFog.decrypt("")] = loaderType.typeName
                ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), noFillParams)
            }

            val checkPolicy = checkPolicy(true, false)
            // Busy means "rejected by policy or by the no-fill cap"; an uninitialized platform
            // alone leaves `busy` false but still makes the task unavailable.
            busy = !(checkPolicy && !noFillLimited)
            // All three conditions are needed. E.g. policy passes and the loader is not capped,
            // but the platform is not initialized: `available` is false and `busy` stays false.
            val available = platform.isInitialized && (checkPolicy && !noFillLimited)

            if (available) {
                // records statistic data
                val pair = DeviceInfoUtils.recordPlatformRequest(platform.getPlatformName())

                val dataParams = HashMap<String, Any?>()
                dataParams[StringFog.decrypt("")] = platform.getPlatformName()
                dataParams[StringFog.decrypt("")] = pair.first
                dataParams[StringFog.decrypt("")] = pair.second
                dataParams[StringFog.decrypt("")] = adSlot.adSlotId
                if (placementId != null) {
                    dataParams[StringFog.decrypt("")] = placementId
                }
                dataParams[StringFog.decrypt("")] = loaderType.typeName
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), dataParams)
            }

            return available
        }

        override fun onPostExecute(result: Boolean?) {
            // A null result counts as success; only an explicit false takes the failure branch.
            if (result != false) {
                // Example: capacity 2 with 2 live materials queued gives 0, so nothing is fetched
                // and the request ends as a success.
                val requestCount = getCacheCapacity() - getMaterials().size
                // A task that finishes while another request is loading is dropped without any
                // listener callback.
                if (state != STATE_LOADING) {
                    if (requestCount > 0) {
                        state = STATE_LOADING
                        // Arms `ecpmPending` so that exactly one of the eCPM callbacks is accepted
                        // for this request.
                        ecpmPending = true
                        requestedCount = requestCount
                        filledCount = 0
                        pendingCount = requestedCount
                        // Clears timeout and load messages left over from an earlier request
                        // before the new one is scheduled.
                        handler.removeMessages(LoaderHandler.MSG_TIMEOUT)
                        handler.removeMessages(LoaderHandler.MSG_LOAD)

                        this@BaseMaterialLoader.requestType = requestType
                        this@BaseMaterialLoader.extraParams = params
                        requestTime = System.currentTimeMillis()
                        startRealtime = SystemClock.elapsedRealtime()

                        CacheStateRecorder.recordRequestStart(adSlot.adSlotId, loaderType.typeName, placementId ?: "")

                        val reqMsg = MetisRecord.createRequest(
                            impl.loaderType.platform.getVersion(), adSlot.adSlotId,
                            impl.sspId, placementId, loaderType.typeName, requestCount
                        )
                        impl.requestMsg = reqMsg
                        Log.i(StringFog.decrypt(""), StringFog.decrypt("") + impl.loaderType.typeName)
                        // The refill flag sent with the load is true only for `RF` requests,
                        // whatever `allowRefill` says.
                        handler.sendLoadMessage(allowRefill, requestType == MtrRqTp.RF)
                    } else {
                        // The cache is already full. `reportEcpmAsync` only has an effect here if
                        // `ecpmPending` is still set from an earlier request.
                        reportEcpmAsync()
                        onRequestFinished(true)
                    }
                }

            } else {
                // The debug log tells apart a policy or cap rejection, when the platform is
                // initialized, from a platform that is not initialized yet.
                if (ArmadaManager.sDebugMode) {
                    if (impl.loaderType.platform.isInitialized) {
                        AppLog.logError(adSlot, StringFog.decrypt(""))
                    } else {
                        AppLog.logError(adSlot, StringFog.decrypt("") + impl.loaderType.platform.getPlatformName() + StringFog.decrypt(""))
                    }
                }
                reportEcpmAsync()
                // The failure path also settles a pending eCPM with the last or default value
                // before setting the state to IDLE.
                onRequestFinished(false)
            }
        }
    }

    /**
     * The assignment is posted to the looper, so listener callbacks posted earlier run with
     * whichever listener is current when they execute.
     */
    fun setListenerAsync(listener: LoaderListener?) {
        handler.post { this.listener = listener }
    }

    /**
     * Attempt to remove expired data
     */
    private fun removeExpired() {
        val expired= ArrayList<BaseMaterial>()
        materials.forEach {
            if (it.isExpired) {
                it.destroy()
                expired.add(it)
            }
        }
        materials.removeAll(expired)
    }

    private var listener: LoaderListener? = null

    /**
     * Open so subclasses can change how the impl is asked. An impl without eCPM updates gets
     * `defaultEcpm` at once, which clears `ecpmPending`. Extra slot params are turned into
     * strings, with null values becoming "", and an absent map becomes an empty map.
     */
    open fun requestMaterial(context: Context, count: Int, isRefill: Boolean) {
        if (!impl.supportEcpmUpdate()) {
            onEcpmUpdated(defaultEcpm)
        }
        impl.setSearchId(getSspKey(false))
        impl.setChoicePlacement(adSlot.placementId)
        impl.requestMaterial(context, count, isRefill,
            ArmadaManager.getInstance().getExtraParams(adSlot.adSlotId)?.mapValues { it.value?.toString() ?: "" } ?: emptyMap())
    }

    /**
     * Lets the impl abandon its own work after `handleTimeout` has already ended the request here.
     */
    fun notifyTimeout() {
        impl.onTimeOut()
    }

    fun supportsTimeout(): Boolean {
        return impl.supportTimeOut()
    }

    /**
     * Preload data
     * @param context Context
     * @param isRefill 是否为补充加载, true-是, false-否
     * @param params 额外参数
     */
    fun loadAsync(context: Context, requestType: MtrRqTp, isRefill: Boolean, params: Map<String, Any?>?) {
        removeExpired()
        busy = false
        RequestTask(requestType, isRefill, params).executeOnExecutor(ImpressionFrequencyLimiter.getExecutor())
    }

    //标识为占用中
    @Suppress("unused")
    fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    fun isBusy() : Boolean {
        return busy
    }

    /**
     * A policy rejection is only logged, in debug mode; the head of the queue is returned anyway
     * and stays in the queue.
     */
    fun peekMaterial(): BaseMaterial? {
        removeExpired() //去除过时物料
        if (!checkPolicy(false, false)) {
            if (ArmadaManager.sDebugMode) {
                AppLog.logError(adSlot, StringFog.decrypt(""))
            }
        }
        return materials.peek()
    }

    /**
     * pick materials
     */
    fun pollMaterials(context: Context, count: Int, filter: MaterialDedupFilter): List<BaseMaterial> {
        val result = mutableListOf<BaseMaterial>()

        removeExpired() //去除过时物料
        if (!checkPolicy(false, true)) {
            if (ArmadaManager.sDebugMode) {
                AppLog.logError(adSlot, StringFog.decrypt(""))
            }
            return result
        }

        val size = if (count > materials.size) materials.size else count
        for (i in 0 until size) {
            val mat = materials.poll()
            if (mat != null && filter.accept(mat)) {
                result.add(mat)
            } else {
                //把丢弃的material重新放回列表中
                mat?.let { materials.add(it) }
            }
        }

        // A refill starts only if refill is enabled, no request is running and at least one
        // material was handed out; it is sent as an `RF` request.
        if (refillEnabled && state != STATE_LOADING && result.isNotEmpty()) {
            if (ArmadaManager.sDebugMode) {
                AppLog.logInfo(adSlot, getDescription() + StringFog.decrypt(""))
            }
            loadAsync(context, MtrRqTp.RF, false, null)
        }

        return result
    }

    private fun notifyRefill() {
        // Posted so that the listener runs on the loader's looper like all the other callbacks.
        handler.post { listener?.onRefillNeeded() }
        if (ArmadaManager.sDebugMode) {
            AppLog.logError(adSlot, getDescription() + StringFog.decrypt(""))
        }
    }

    /**
     * Removes any queued timeout first, so a finished request cannot be timed out later. Success
     * sets FILLED and failure sets IDLE, and either way a new request can start.
     */
    private fun onRequestFinished(succeed: Boolean) {
        //物料缓存时长统计
        CacheStateRecorder.recordRequestEnd(adSlot.adSlotId, loaderType.typeName, placementId ?: "", SystemClock.elapsedRealtime() - startRealtime)
        handler.removeMessages(LoaderHandler.MSG_TIMEOUT)
        if (succeed) {
            state = STATE_FILLED
            handler.post { listener?.onLoaderSucceed() }
            if (ArmadaManager.sDebugMode) {
                AppLog.logWarn(adSlot, getDescription() + StringFog.decrypt(""))
            }
        } else {
            state = STATE_IDLE
            handler.post { listener?.onLoaderFailed() }
            if (ArmadaManager.sDebugMode) {
                AppLog.logError(adSlot, getDescription() + StringFog.decrypt(""))
            }
        }
    }

    // 请求超时: 结束本次加载并通知平台
    private fun handleTimeout() {
        if (state == STATE_LOADING) {
            reportFill(CODE_TIMEOUT, requestedCount, 0, StringFog.decrypt(""))
            onRequestFinished(false)
            notifyTimeout()
        }
    }

    override fun onLoadSucceed(impl: MaterialImpl) {
        // Single results are wrapped in a list, so batch and single deliveries take the same path.
        onLoadSucceed(listOf(impl))
    }

    /**
     * Results always update the tracker's fill time. The tracker data is written only when the
     * tracker had timed out and optional usage is enabled.
     */
    override fun onLoadSucceed(impls: List<MaterialImpl>) {
        val tracker = MaterialTracker.getMaterialTracker(this.adSlot.adSlotId)
        if (tracker != null) {
            tracker.fillTime = System.currentTimeMillis()
            if (tracker.timeout) {
                val utility = ArmadaManager.sUtility
                if (utility != null && utility.optionalUsageEnabled()) {
                    val dataCollect = ArmadaManager.sDataCollect
                    dataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                }
            }
        }

        // Results that arrive after a timeout, a failure or a finished request are destroyed and
        // logged instead of being cached.
        if (state != STATE_LOADING) {
            impls.forEach {
                it.destroy()
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildBaseParams())
            }
            return
        }

        // Example: 3 requested and a batch of 2 leaves 1 pending, so another load message is sent;
        // the next batch of 1 brings it to 0 and the request finishes. Over-delivery drives the
        // count negative, which also finishes the request.
        pendingCount -= impls.size
        if (ArmadaManager.sDebugMode) {
            AppLog.logInfo(adSlot, getDescription() + StringFog.decrypt("") + impls.size)
        }

        // 添加到下一步处理的缓存池
        var validMaterial = false
        // Uses `forEach` rather than `any`, so every result is added even after one has already
        // succeeded.
        impls.forEach { if (addMaterial(it)) validMaterial = true }
        // Must run before `reportRequestStats`, which clears `requestTime`; the SSP response time
        // is computed from that value.
        recordSspFill(impls.size)

        reportRequestStats(true, 0)

        val dataParams = buildBaseParams()
        dataParams[StringFog.decrypt("")] = impls.size
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), dataParams)

        //记录物料被填充的次数
        filledCount += impls.size
        // 记录一次FILL事件
        ArmadaManager.sPolicyControl?.removeEvents(PolicyEvent.NoFill, adSlot.adSlotId, loaderType.typeName,
            getPlacementKey() ?: "")
        ArmadaManager.sPolicyControl?.recordEvent(PolicyEvent.Fill, loaderType.platform.getPlatformName(),
            loaderType.typeName, adSlot.adSlotId, getPlacementKey() ?: "")

        if (pendingCount > 0) {
            // Mid-request, the listener is told to refill only if this batch added at least one
            // material.
            if (validMaterial) {
                notifyRefill()
            }
            handler.sendLoadMessage(false, requestType == MtrRqTp.RF)
        } else {
            reportFill(0, requestedCount, filledCount, StringFog.decrypt(""))
            onRequestFinished(true)
        }
    }

    /**
     * Reports at most once per request: the early return on a zero `requestTime`, and the reset at
     * the end, make later batches of the same request skip it.
     */
    private fun reportRequestStats(success: Boolean, errCode: Int) {
        if (requestTime <= 0) {
            return
        }
        val params: HashMap<String, Any?> = HashMap()
        params[StringFog.decrypt("")] = adSlot.adSlotId
        params[StringFog.decrypt("")] = loaderType.typeName
        placementId?.let { params[StringFog.decrypt("")] = it }
        params[StringFog.decrypt("")] = ArmadaManager.getInstance().getArmadaConfigVersionTimestamp(adSlot.adSlotId)
        params[StringFog.decrypt("")] = success
        params[StringFog.decrypt("")] = errCode
        params[StringFog.decrypt("")] = System.currentTimeMillis() - requestTime
        ArmadaManager.sHostContext?.let {
            params[StringFog.decrypt("")] = DeviceInfoUtils.isScreenOn(it)
            params[StringFog.decrypt("")] = DeviceInfoUtils.isKeyguardRestricted(it)
        }
        params[StringFog.decrypt("")] = requestType.typeName
        extraParams?.let {
            params.putAll(it)
        }

        ArmadaManager.getInstance().recordCacheCount(params)

        val dataCollect = ArmadaManager.sDataCollect
        if (adSlot.isInternalAd()) {
            dataCollect?.recordInternalData(StringFog.decrypt(""), params)
        } else {
            dataCollect?.recordData(StringFog.decrypt(""), params)
        }

        requestTime = 0L
    }

    /**
     * Clears `startRealtime` after reporting, so the elapsed time is measured from the request
     * start only once.
     */
    private fun reportFill(code: Int, requestCount: Int, filledCount: Int, reason: String?) {
        MetisRecord.onAdFilled(impl.requestMsg, filledCount, code, reason)

        val utility = ArmadaManager.sUtility
        if (utility != null && utility.optionalUsageEnabled()) {
            val params = HashMap<String, Any?>()
            params[StringFog.decrypt("")] = adSlot.adSlotId
            params[StringFog.decrypt("")] = getPlacementKey() ?: ""
            params[StringFog.decrypt("")] = SystemClock.elapsedRealtime() - startRealtime
            params[StringFog.decrypt("")] = requestCount
            params[StringFog.decrypt("")] = filledCount
            params[StringFog.decrypt("")] = code

            val control = ArmadaManager.sPolicyControl
            if (control != null) {
                // 1,800,000 ms is 30 minutes of Fill events for this placement.
                val count = control.countMatchingEvents(PolicyEvent.Fill, adSlot.adSlotId, loaderType.typeName,
                    placementId ?: "", 1800000)
                val lastRequestTime = if (placementId == null || ArmadaManager.sSettings == null)
                    0L else ArmadaManager.sSettings!!.getLastRequestTime(placementId!!)
                params[StringFog.decrypt("")] = count
                // -1 when no earlier request time is stored for this placement.
                params[StringFog.decrypt("")] = if (lastRequestTime > 0) Clock.now() - lastRequestTime else -1
                params[StringFog.decrypt("")] = loaderType.typeName
            }

            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
        }

        startRealtime = 0L
    }

    override fun onLoadFailed(throwable: Throwable) {
        // The exception's class name and message become the reason, under the generic error code.
        onLoadFailed(CODE_ERROR, throwable.javaClass.simpleName + " " + throwable.message)
    }

    override fun onLoadFailed(errCode: Int) {
        onLoadFailed(errCode, null)
    }

    /**
     * Every failure, late or not, adds a NoFill event before the state check, so late failures
     * still count towards `isNoFillCappedFlag`.
     */
    override fun onLoadFailed(errCode: Int, reason: String?) {
        val tracker = MaterialTracker.getMaterialTracker(this.adSlot.adSlotId)
        if (tracker != null) {
            tracker.errorTime = System.currentTimeMillis()
            tracker.errorReason = StringFog.decrypt("")
            val utility = ArmadaManager.sUtility
            if (utility != null && utility.optionalUsageEnabled()) {
                val dataCollect = ArmadaManager.sDataCollect
                dataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
            }
        }
        reportRequestStats(false, errCode)

        val placementKey = getPlacementKey() ?: ""
        // 记录一次NO_FILL事件
        ArmadaManager.sPolicyControl?.recordEvent(PolicyEvent.NoFill, loaderType.platform.getPlatformName(),
                loaderType.typeName, adSlot.adSlotId, placementKey)

        // A failure that arrives after the request has ended is only logged; the state and the
        // listener are left unchanged.
        if (state != STATE_LOADING) {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), buildBaseParams())
            return
        }

        if (ArmadaManager.sDebugMode) {
            if (TextUtils.isEmpty(reason)) {
                AppLog.logInfo(adSlot, getDescription() + StringFog.decrypt("") + errCode)
            } else {
                AppLog.logInfo(adSlot, getDescription() + StringFog.decrypt("") + errCode + StringFog.decrypt("") + reason)
            }
        }

        val errorParams = buildBaseParams()
        errorParams[StringFog.decrypt("")] = errCode
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), errorParams)

        // If showable materials are still cached, possibly from earlier requests, the request ends
        // as a success and reports the `filledCount` reached so far; otherwise it ends as a
        // failure with zero filled.
        if (getCachedCount() > 0) {
            reportFill(errCode, requestedCount, filledCount, reason)
            onRequestFinished(true)
        } else {
            reportFill(errCode, requestedCount, 0, reason)
            onRequestFinished(false)
        }
    }

    override fun onLoadFailed(reason: String?) {
        onLoadFailed(CODE_ERROR, reason)
    }

    /**
     * Writes to the internal or the regular data stream, depending on whether the slot is
     * internal.
     */
    override fun recordErrorCode(eventName: String, code: Int) {
        val params = hashMapOf<String, Any?>()
        params[StringFog.decrypt("")] = adSlot.adSlotId
        params[StringFog.decrypt("")] = loadIndex
        params[StringFog.decrypt("")] = loaderType.typeName
        getPlacementKey()?.let {
            params[StringFog.decrypt("")] = it
        }
        params[StringFog.decrypt("")] = code

        if (adSlot.isInternalAd()) {
            ArmadaManager.sDataCollect?.recordInternalData(eventName, params)
        } else {
            ArmadaManager.sDataCollect?.recordData(eventName, params)
        }
    }

    /*
     * 当有物料加载成功时触发此回调
     */
    open fun addMaterial(material: MaterialImpl): Boolean {
        //广告物料
        val baseMaterial = createMaterial(material)
        // Each material records its own wrap time, which `getMaxRequestTime` and the cache record
        // read later.
        baseMaterial.setRequestTime(Clock.now())
        baseMaterial.placement = placementId
        baseMaterial.loaderType = loaderType
        baseMaterial.sourceName = searchId
        baseMaterial.requestKind = requestType
        baseMaterial.setExtraParams(extraParams) //额外参数
        if (impl.requestMsg != null) {
            baseMaterial.updateRequestState(impl.requestMsg!!)
        }
        // The impl's search id, when present, becomes the material's cache key.
        material.searchId?.let { baseMaterial.cacheKey = it }

        if (getPlacementKey() != null) {
            // Records the slot, placement key, cache key, request start time and material time
            // with the manager's collector, if one is set.
            getPlacementKey()?.let { ArmadaManager.getInstance().corpseCollector?.addRecord(adSlot.adSlotId, it, baseMaterial.cacheKey, requestTime, baseMaterial.getRequestTime()) }
        }
        
        //集合
        materials.add(baseMaterial)
        // This base version returns true for every material; an override can return false so that
        // `onLoadSucceed` does not ask for a refill.
        return true
    }

    /**
     * Creates a key on first use or when asked to renew; otherwise the key of the current request
     * is reused.
     */
    private fun getSspKey(renew: Boolean): String {
        if (sspKey == null || renew) {
            sspKey = DeviceInfoUtils.createRequestId(adSlot.adSlotId)
        }
        return sspKey!!
    }

    private fun recordSspRequest(num: Int) {
        // Type 1 marks a request record, and its key is renewed; `recordSspFill` below uses type 2
        // with the same key.
        val sspInfo = SSPInfo(1, adSlot.adSlotId, getSspId(), getSspKey(true), placementId, searchId, null)
        sspInfo.adn = num
        sspInfo.addInBuffer()
    }

    private fun recordSspFill(num: Int) {
        val sspInfo = SSPInfo(2, adSlot.adSlotId, getSspId(), getSspKey(false), placementId, searchId, null)
        sspInfo.adn = num
        // Response time is set only while `requestTime` is still set, which is why the fill record
        // runs before `reportRequestStats`.
        if (requestTime > 0) {
            sspInfo.responseTime = Clock.now() - requestTime
        }
        sspInfo.addInBuffer()
    }

    fun setRefillEnabled(enabled: Boolean) {
        refillEnabled = enabled
    }

    /**
     * Converts to a Long before multiplying, so large minute values do not overflow an Int; e.g.
     * 30 becomes 1,800,000 ms.
     */
    fun setExpireMinutes(minutes: Int) {
        expireMillis = minutes.toLong() * 60 * 1000
    }

    fun getNotMetReason(): String? {
        // A metered network is reported before any reason the impl gives.
        return if (!DeviceInfoUtils.isUnmeteredNetwork(ArmadaManager.sHostContext)) StringFog.decrypt("") else impl.notMetCondition()
    }

    /**
     * 检查当前广告源是否支持指定广告位展示广告
     * @param platform 具体平台
     * @param placementId 广告位ID
     * @return 该平台是否能在传入的广告位展示广告
     */
    fun matchesPlacement(platform: String, placementId: String?): Boolean {
        // Example: for a multi-floor type, the platform matches but a null or different placement
        // id gives false. For a single-floor type, only the type name has to match.
        return (loaderType.typeName == platform
                && (!loaderType.supportMultiFloor() || (placementId != null && placementId == this.placementId)))
    }

    /**
     * 设置每次物料请求时判断是否能够展示的次限制, 设置为0时不进行次数限制判断
     * @param interval Second
     * @param limit
     */
    fun setImpressionLimit(interval: Int, limit: Int) {
        this.impressionIntervalSec = interval
        this.impressionLimit = limit
    }

    /**
     *  @param forRequest 是否用于 request, 同时控制统计数据与日志输出
     *  @param logRejection 非 request 时, 被策略拒绝是否记录统计数据
     */
    private fun checkPolicy(forRequest: Boolean, logRejection: Boolean): Boolean {
        val params = hashMapOf<String, Any>()
        params[StringFog.decrypt("")] = loaderType.typeName
        params[StringFog.decrypt("")] = loaderType.platform.getPlatformName()
        params[StringFog.decrypt("")] = placementId ?: ""

        val control = ArmadaManager.sPolicyControl
        if (control != null) {
            params[StringFog.decrypt("")] = true
            params[StringFog.decrypt("")] = impressionLimit
            params[StringFog.decrypt("")] = impressionIntervalSec
            params[StringFog.decrypt("")] = clickLimit
            params[StringFog.decrypt("")] = clickIntervalSec

            val pName = placementId ?: ""
            val nowTime = System.currentTimeMillis()

            if (forRequest && !control.checkLimit(loaderType.platform.getPlatformName(),
                    adSlot.adSlotId, loaderType.typeName, pName, params)) {
                params[StringFog.decrypt("")] = false
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
                return false
            }

            if (!forRequest && !control.canShow(loaderType.platform.getPlatformName(),
                    adSlot.adSlotId, loaderType.typeName, pName, params)) {
                if (logRejection) {
                    params[StringFog.decrypt("")] = false
                    ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
                }
                return false
            }
            // The count covers impressions in the last day for this slot, type and placement; e.g.
            // limit 5 with 5 counted rejects.
            if (impressionLimit > 0) {
                val count = control.countMatchingEvents(PolicyEvent.Impression,
                    adSlot.adSlotId, loaderType.typeName, pName, TimeUnit.DAYS.toMillis(1))
                if (forRequest && ArmadaManager.sDebugMode) {
                    AppLog.logWarn(adSlot,
                        StringFog.decrypt("") + pName + StringFog.decrypt("") + count + "/" + impressionLimit)
                }
                params[StringFog.decrypt("")] = count

                // 判断展示次数是否在当前允许的范围
                if (count >= impressionLimit) {
                    if (forRequest) {
                        params[StringFog.decrypt("")] = false
                        params[StringFog.decrypt("")] = StringFog.decrypt("")
                        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
                    }
                    return false
                }
            }

            if (impressionIntervalSec > 0) { //判断间隔限制
                val lastImpressionTime = control.getLastEventTime(PolicyEvent.Impression,
                    adSlot.adSlotId, loaderType.typeName, pName)
                val imprInterval = nowTime - lastImpressionTime
                if (forRequest && ArmadaManager.sDebugMode && lastImpressionTime > 0) {
                    AppLog.logWarn(adSlot,
                        StringFog.decrypt("") + pName + StringFog.decrypt("") + " " + imprInterval + "/" + impressionIntervalSec * 1000L)
                }
                params[StringFog.decrypt("")] = imprInterval

                // Only a positive timestamp that is not in the future counts. E.g. a 30-second
                // interval with the last impression 10 seconds ago gives 10,000 < 30,000 and
                // rejects.
                if (lastImpressionTime in 1..nowTime && nowTime - lastImpressionTime < impressionIntervalSec * 1000L) {
                    // 控制物料展示的最小时间间隔
                    if (forRequest) {
                        params[StringFog.decrypt("")] = false
                        params[StringFog.decrypt("")] = StringFog.decrypt("")
                        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
                    }
                    return false
                }
            }

            if (clickLimit > 0) { // 判断点击次数限制
                // 同一时间段内点击次数过多, 不能展示广告
                val count = control.countMatchingEvents(PolicyEvent.Click,
                    adSlot.adSlotId, loaderType.typeName, pName, TimeUnit.DAYS.toMillis(1))
                if (forRequest && ArmadaManager.sDebugMode) {
                    AppLog.logWarn(adSlot,
                        StringFog.decrypt("") + pName + StringFog.decrypt("") + count + "/" + clickLimit)
                }
                params[StringFog.decrypt("")] = count

                // Same rule as impressions, for clicks in the last day: reaching the limit
                // rejects, e.g. 3 clicks with a limit of 3.
                if (count >= clickLimit) {
                    if (forRequest) {
                        params[StringFog.decrypt("")] = false
                        params[StringFog.decrypt("")] = StringFog.decrypt("")
                        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
                    }
                    return false
                }
            }

            if (clickIntervalSec > 0) {
                val lastClickTime = control.getLastEventTime(PolicyEvent.Click,
                    adSlot.adSlotId, loaderType.typeName, pName)
                val clickInterval = nowTime - lastClickTime
                if (forRequest && ArmadaManager.sDebugMode && lastClickTime > 0) {
                    AppLog.logWarn(adSlot,
                        StringFog.decrypt("") + pName + StringFog.decrypt("") + " " + clickInterval + "/" + clickIntervalSec * 1000L)
                }
                params[StringFog.decrypt("")] = clickInterval

                // Same rule as the impression interval: a future or missing click time never
                // blocks.
                if (lastClickTime in 1..nowTime && nowTime - lastClickTime < clickIntervalSec * 1000L) {
                    if (forRequest) {
                        params[StringFog.decrypt("")] = false
                        params[StringFog.decrypt("")] = StringFog.decrypt("")
                        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
                    }
                    return false
                }
            }
            if (forRequest) {
                params[StringFog.decrypt("")] = true
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
            }
            return true
        } else {
            if (forRequest) {
                params[StringFog.decrypt("")] = true
                params[StringFog.decrypt("")] = false
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
            }
            return true
        }
    }

    /**
     * 设置当广告多次加载失败时， 此loader不响应
     * @param noFillLimitCount NoFill次数超过此值时不能加载
     * @param noFillLimitHour NoFillHours时长内, 最大失败NoFillCount次数
     */
    fun setNoFillLimit(noFillLimitCount: Int, noFillLimitHour: Int) {
        this.noFillCount = noFillLimitCount
        this.noFillHours = noFillLimitHour
    }

    /**
     * Off unless both values are positive, and off without policy control. E.g. `setNoFillLimit(3,
     * 2)` caps the loader after 3 NoFill events within 2 hours, counted since the last fill.
     */
    private fun isNoFillCappedFlag() : Boolean {
        if (noFillCount <= 0 || noFillHours <= 0) {
            return false
        }

        val control = ArmadaManager.sPolicyControl
        val timeLimit = TimeUnit.HOURS.toMillis(noFillHours.toLong())
        if (control != null) {
            val count = control.countMatchingEvents(PolicyEvent.NoFill, adSlot.adSlotId,
                loaderType.typeName, getPlacementKey() ?: "", timeLimit)
            if (count >= noFillCount) {
                return true
            }
        }
        return false
    }

    /**
     * 设置每次物料请求时判断是否能够点击的次限制, 设置为0时不进行次数限制判断
     * @param interval Second
     * @param limit
     */
    fun setClickLimit(interval: Int, limit: Int) {
        this.clickIntervalSec = interval
        this.clickLimit = limit
    }

    /**
     * Destroys the impl and every queued material, then empties the queue; the loader itself is
     * not reset.
     */
    fun destroy() {
        impl.destroy()
        materials.forEach {
            it.destroy()
        }
        materials.clear()
    }

    /*
    * 更新广告位的索引
    * 当AdContext变化是， 可能出现ArmadaManager无法找到原来Brick的情况， 此时需要将BaseMaterialLoader的对位索引更换到最新的值
    * */
    fun updateLoadIndex(index: Int) {
        // Updates queued materials as well as the loader, so materials taken later report the new
        // index.
        materials.forEach {
            it.setIndex(index)
        }
        loadIndex = index
    }

    fun setEcpmReady(ready: Boolean) {
        this.ecpmReady = ready
    }

    private fun reportEcpmAsync() {
        // Reports the stored eCPM if it is positive, otherwise `defaultEcpm`; this has an effect
        // only while `ecpmPending` is set.
        if (ecpm <= 0) {
            onEcpmUpdated(defaultEcpm)
        } else {
            onEcpmUpdated(ecpm)
        }
    }

    override fun onEcpmUpdated(ecpm: Double) {
        // Only the first update per request is applied; later calls are ignored until
        // `onPostExecute` arms `ecpmPending` again.
        if (this.ecpmPending) {
            this.ecpmPending = false
            this.ecpm = ecpm

            if (ArmadaManager.sDebugMode) {
                AppLog.logInfo(adSlot, getDescription() + StringFog.decrypt("") + ecpm)
            }

            // `ecpmReady` is read when the posted block runs, not when it is posted.
            handler.post {
                if (ecpmReady) {
                    listener?.onLoaderEcpmUpdated()
                }
            }
        }
    }

    override fun onEcpmUpdateFailed() {
        if (this.ecpmPending) {
            // On failure, the default becomes the stored value, so `getEcpm` and sorting use it
            // from then on.
            this.ecpm = defaultEcpm
            this.ecpmPending = false

            if (ArmadaManager.sDebugMode) {
                AppLog.logInfo(adSlot, getDescription() + StringFog.decrypt(""))
            }

            handler.post {
                if (ecpmReady) {
                    listener?.onLoaderEcpmUpdateFailed()
                }
            }
        }
    }

    open fun getMinEcpm() : Int {
        return 0
    }

    private var priority: Int = 0
    fun setPriority(priority: Int) {
        this.priority = priority
    }
    
    /**
     * Higher eCPM sorts first; on a tie the lower priority sorts first. E.g. 2.0 against 1.5 gives
     * -1, and equal eCPM with priorities 3 and 1 gives 2, so the priority-1 loader sorts ahead.
     */
    open fun comparePriority(other: BaseMaterialLoader) : Int {
        val ecpmDiff = this.getEcpm() - other.getEcpm()
        if (ecpmDiff > 0) {
            return -1
        } else if (ecpmDiff < 0) {
            return 1
        } else {
            return this.priority - other.priority
        }
    }

    /**
     * Handed to the impl as its request context. Activity starts go through the impl's CTA
     * handling, and errors from registering or unregistering receivers are printed instead of
     * thrown.
     */
    private inner class ContextProxy(context: Context?) : ContextWrapper(context) {
        override fun startActivity(intent: Intent) {
            val context = super.getBaseContext()

            // Uses the wrapped base context, so the impl decides how the intent is launched.
            getImpl().startCTAActivity(context, intent)
        }

        override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter): Intent? {
            return try {
                baseContext.registerReceiver(receiver, filter)
            }catch (e: IllegalArgumentException) {
                e.printStackTrace()
                null
            }
        }

        override fun unregisterReceiver(receiver: BroadcastReceiver) {
            try {
                baseContext.unregisterReceiver(receiver)
            }catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }

        override fun getApplicationContext(): Context {
            // Returns the proxy itself, so code that asks for the application context keeps going
            // through these overrides.
            return this
        }

        override fun registerComponentCallbacks(callback: ComponentCallbacks) {
            // Calls `super`, the real application context, because this class's
            // `getApplicationContext` returns the proxy and callbacks must reach the real one.
            super.getApplicationContext().registerComponentCallbacks(callback)
        }

        override fun unregisterComponentCallbacks(callback: ComponentCallbacks) {
            super.getApplicationContext().unregisterComponentCallbacks(callback)
        }
    }
}

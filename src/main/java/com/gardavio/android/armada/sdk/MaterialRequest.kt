/*
 * Tracks one load attempt for a source id: its loading and success flags, the caller's callback, a
 * timeout, and a key-value record of statistics that is sent once. startTimeout stores the budget
 * and start time. The first onSourceLoaded schedules timeoutTask for whatever budget remains,
 * which notifies the controller through onSessionChanged. reportFinish or onSuccess, or else
 * onFailure, ends the request: it posts the callback on the main thread, clears the callback and
 * cancels the timeout. reportData then sends the record, after which putData ignores writes;
 * cancel drops the callback and also reports.
 */
package com.gardavio.android.armada.sdk

import android.os.Handler
import android.os.Looper

import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.LoadMultiMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.Clock
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gold.miner.mania.StringFog

import java.util.concurrent.ConcurrentHashMap

class MaterialRequest(private val sourceId: Int) {

    /**
     * True from construction until onSuccess or onFailure runs.
     */
    var isLoading = true
        internal set

    var isSucceeded: Boolean = false
        internal set

    var callback: LoadMaterialCallBack? = null

    private var cancelled = false
    /**
     * Once true, putData drops writes and reportData returns early.
     */
    private var reported = false
    /**
     * Ensures only the first onSourceLoaded records the index and schedules the timeout.
     */
    private var requested = false
    /**
     * Counts every onSourceLoaded call, including those after the first.
     */
    private var requestCount: Int = 0
    private var sourceIndex = 0
    private var retryCount: Int = 0
    var isPaused: Boolean = false

    private var timeoutMillis: Long = 0
    private var startTime = 0L

    var requestType: MtrRqTp = MtrRqTp.RT
    var params: HashMap<String, Any> = HashMap()
    private val dataMap = ConcurrentHashMap<String, Any>()

    /**
     * Property initializers run in declaration order, so dataMap already exists here; the source
     * id and config timestamp are recorded before any other data.
     */
    init {
        putData(StringFog.decrypt(""), sourceId)
        putData(
            StringFog.decrypt(""), ArmadaManager.instance.getArmadaConfigVersionTimestamp(sourceId)
        )
    }

    /**
     * Bound to the main looper, so callbacks and timeoutTask run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Notifies the ads source once the remaining request time has run out.
    private val timeoutTask = Runnable {
        val adsSource = getAdsSource()
        adsSource?.onSessionChanged(this)
    }

    fun getAdsSource(): MaterialController? {
        return ArmadaManager.instance.findAdsSource(sourceId)
    }

    /**
     * A timeout of 0 or less means onSourceLoaded computes no positive remainder and schedules
     * nothing.
     */
    fun startTimeout(timeout: Long) {
        timeoutMillis = timeout
        startTime = Clock.now()
        if (ArmadaManager.sDebugMode && timeout > 0) {
            AppLog.instance.logWarn(AdContext(sourceId), StringFog.decrypt("") + timeout + StringFog.decrypt(""))
        }
    }

    fun onSourceLoaded(index: Int) {
        ++requestCount
        // Only the first loaded source starts the countdown of the remaining time.
        if (requested) return
        sourceIndex = index
        requested = true
        // Example: timeoutMillis 5000 and the first source loads 1200 ms after startTimeout, so
        // timeoutTask is posted with a 3800 ms delay; if 5000 ms have already passed, nothing is
        // posted.
        val timeout = timeoutMillis - (Clock.now() - startTime)
        if (timeout > 0) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.logWarn(AdContext(sourceId), StringFog.decrypt("") + timeout + StringFog.decrypt(""))
            }
            handler.postDelayed(timeoutTask, timeout)
        }
    }

    fun incrementRetry() {
        ++retryCount
    }

    /**
     * Only records statistics; it neither ends the request nor sends the record.
     */
    fun reportResult(
        serial: Boolean,
        groupIndex: Int,
        groupSize: Int,
        loaderIndex: Int,
        loaderDescription: String
    ) {
        putData(StringFog.decrypt(""), serial)
        putData(StringFog.decrypt(""), System.currentTimeMillis() - startTime)
        putData(StringFog.decrypt(""), groupIndex)
        putData(StringFog.decrypt(""), groupSize)
        putData(StringFog.decrypt(""), loaderIndex)
        putData(StringFog.decrypt(""), loaderDescription)
    }

    fun reportFinish(
        keepFailure: Boolean,
        serial: Boolean,
        groupIndex: Int,
        groupSize: Int,
        loaderIndex: Int,
        loaderDescription: String
    ) {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logWarn(AdContext(sourceId), StringFog.decrypt(""))
        }
        putData(StringFog.decrypt(""), keepFailure)
        putData(StringFog.decrypt(""), serial)
        putData(StringFog.decrypt(""), System.currentTimeMillis() - startTime)
        putData(StringFog.decrypt(""), groupIndex)
        putData(StringFog.decrypt(""), groupSize)
        putData(StringFog.decrypt(""), loaderIndex)
        putData(StringFog.decrypt(""), loaderDescription)
        // onSuccess sets isSucceeded before reportData copies it into the record.
        onSuccess()
        reportData()
    }

    /**
     * The flags change at once on the calling thread, while the callback call and the timeout
     * removal wait until the main handler runs them.
     */
    fun onSuccess() {
        isLoading = false
        handler.post {
            callback?.onFinished()
            // Clearing after the call means a later posted onFailure or onSuccess finds null and
            // does not notify again.
            callback = null
            handler.removeCallbacks(timeoutTask)
        }
        isSucceeded = true
        val params = HashMap<String, Any?>()
        params[StringFog.decrypt("")] = sourceId

        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
    }

    fun onFailure(timeout: Boolean) {
        val params = HashMap<String, Any?>()
        params[StringFog.decrypt("")] = sourceId
        val errorCode = ArmadaManager.instance.getMaterialErrorCode(sourceId).errorCode
        params[StringFog.decrypt("")] = errorCode
        // The config-level error code is added only when the source error is the CFG code.
        if (errorCode == MtrErCd.CFG.errorCode) {
            params[StringFog.decrypt("")] =
                ArmadaManager.instance.getMaterialConfigErrorCode(sourceId)
        }
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
        isLoading = false
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logError(
                AdContext(sourceId), StringFog.decrypt("")
            )
        }
        putData(StringFog.decrypt(""), System.currentTimeMillis() - startTime)
        handler.post {
            callback?.onFailed()
            callback = null
            handler.removeCallbacks(timeoutTask)
        }
        isSucceeded = false
        reportData()
    }

    fun notifyMoreMaterial() {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logError(AdContext(sourceId), StringFog.decrypt(""))
        }
        handler.post {
            // Only multi-material callbacks are told; the callback stays set, so a later finish
            // still reaches it.
            if (callback != null && callback is LoadMultiMaterialCallBack) {
                (callback as LoadMultiMaterialCallBack?)?.onMoreMaterial()
            }
        }
    }

    fun putData(key: String, value: Any) {
        if (!reported) dataMap[key] = value
    }

    /**
     * The main-thread queue is shared, so callback posts queued earlier still run before the
     * callback is cleared.
     */
    fun cancel() {
        Handler(Looper.getMainLooper()).post {
            callback = null
        }
        cancelled = true
        reportData()
    }

    /**
     * Adds the counters and the outcome, plus screen and keyguard state when a host context
     * exists, then sends the record once to the internal or normal sink chosen by isInternalSpace.
     */
    private fun reportData() {
        if (reported) return
        putData(StringFog.decrypt(""), requestCount)
        putData(StringFog.decrypt(""), retryCount)
        putData(StringFog.decrypt(""), sourceIndex)
        putData(StringFog.decrypt(""), isSucceeded)
        ArmadaManager.sHostContext?.run {
            putData(StringFog.decrypt(""), DeviceInfoUtils.instance.isScreenOn(this))
            putData(StringFog.decrypt(""), DeviceInfoUtils.instance.isKeyguardRestricted(this))
        }
        // Marked before sending, so any later reportData call or putData write is ignored.
        reported = true
        if (ArmadaManager.instance.isInternalSpace(sourceId)) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), HashMap(dataMap))
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), HashMap(dataMap))
        }
    }
}

/*
 * Drives a banner strip ad backed by a StripMaterialImpl, for which it also registers as the
 * callback listener. addStrip attaches the strip to a ViewGroup, records the hosting activity's
 * hash, logs exposure, reports either detail data or a failure record, and then starts impression
 * observing and binds the view. The implementation calls stripLoaded or stripFailed, which update
 * the refresh flag and forward to any StripRefreshListener. The stored activity hash doubles as
 * the priority, and filterImpressionEvent compares it against impression events so that only
 * events from the same activity count.
 */
package com.gardavio.android.armada.core

import android.app.Activity
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.impl.IStripMaterialImplListener
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.sdk.AdContext
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.impression.ImpressionStore
import com.gardavio.android.armada.sdk.impression.ImpressionMonitor.ImpressionEvent
import com.gardavio.android.armada.utility.AppLog
import com.gold.miner.mania.StringFog
import java.util.HashMap

internal class StripMaterial2 : BaseMaterial, IStripMaterial, IStripMaterialImplListener {

    /**
     * Created on first access and bound to the main thread's looper.
     */
    protected val handler: Handler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Handler(Looper.getMainLooper()) }

    private val stripImpl: StripMaterialImpl

    constructor(
        adContext: AdContext,
        impl: MaterialImpl,
        validDuration: Long,
        index: Int,
    ) : super(adContext, impl, validDuration, index) {
        // Precondition: impl must be a StripMaterialImpl, otherwise this cast throws and
        // construction fails.
        stripImpl = impl as StripMaterialImpl
        stripImpl.setStripMaterialImplListener(this)
    }

    /**
     * Hash code of the activity hosting the strip, or 0 if none was found.
     */
    private var activityHash: Int = 0

    /**
     * Returns the hosting activity's hash, which filterImpressionEvent matches against event
     * hashes.
     */
    override fun getPriority(): Int {
        return activityHash
    }

    private var refreshListener: StripRefreshListener? = null

    /**
     * Starts true, so isRefreshSuccess reports success before any load or failure callback
     * arrives.
     */
    private var refreshSuccess = true

    private var stripId: String? = null

    override fun getStripId(): String? {
        return stripId
    }

    override fun setStripId(id: String?) {
        stripId = id
    }

    override fun isRefreshSuccess(): Boolean {
        return refreshSuccess
    }

    override fun addStrip(group: ViewGroup) {
        // If materialRecord is null the ad view is not recorded. The activity is captured before
        // the strip is attached, so the hash is already set when the impression observer starts
        // below.
        materialRecord?.setAdView(stripImpl.getAdView())
        captureActivity(group)
        val added = stripImpl.addStrip(group)
        recordExpose(false)
        reportExposeData()
        if (added) {
            reportDetailData()
        } else {
            val data = HashMap<String, Any>().apply {
                put(StringFog.decrypt(""), adWrapper.getAdUnitId())
                put(StringFog.decrypt(""), MtrErCd.SF.getErrorCode())
                put(StringFog.decrypt(""), placement ?: "")
            }
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), data)
        }

        // Runs whether or not the strip was added.
        initImpressionObserver()
        bindView(group)
    }

    override fun resume() {
        stripImpl.resume()
    }

    override fun pause() {
        stripImpl.pause()
    }

    override fun setRefreshListener(listener: StripRefreshListener) {
        refreshListener = listener
    }

    override fun stripLoaded() {
        if (ArmadaManager.sDebugMode) {
            AppLog.logInfo(adWrapper, StringFog.decrypt(""))
        }
        refreshSuccess = true
        refreshListener?.onStripLoaded()
    }

    override fun stripFailed(reason: String) {
        if (ArmadaManager.sDebugMode) {
            AppLog.logInfo(adWrapper, StringFog.decrypt("") + reason)
        }
        refreshSuccess = false
        refreshListener?.onStripFailed(reason)
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is reached. For example, a ThemeWrapper
     * around an Activity is unwrapped once. If no Activity is found, as with an application
     * context, activityHash keeps its previous value, which starts at 0.
     */
    private fun captureActivity(view: View) {
        var context = view.context

        if (context is Activity) {
            activityHash = context.hashCode()
            return
        }

        while (context is ContextWrapper && context !is Activity) {
            context = context.baseContext
        }

        if (context is Activity) {
            activityHash = context.hashCode()
        }
    }

    /**
     * Returns true only when the event's activity hash is nonzero and equals this strip's hash, so
     * with activityHash 0 the result is always false. Separately, when the click activity hash
     * matches, the observer's record is marked to prevent the first click and saved to
     * ImpressionStore.
     */
    override fun filterImpressionEvent(event: ImpressionEvent): Boolean {
        if (event.getClickActivityHash() != 0 && event.getClickActivityHash() == getPriority()) {
            getImpressionObserver()?.let {
                it.impressionRecord.preventFirstClick(true)
                ImpressionStore.instance.save(it.impressionRecord)
            }
        }
        return event.getActivityHash() != 0 && event.getActivityHash() == getPriority()
    }

}

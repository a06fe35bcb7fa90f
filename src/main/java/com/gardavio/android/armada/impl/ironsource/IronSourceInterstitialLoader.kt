/*
 * Loads IronSource interstitials in demand-only mode, with a shared InterstitialListener carrying
 * per-placement state. The first request initializes the SDK and installs that listener once for
 * all instances. A placement that is already ready succeeds at once; otherwise a load starts and
 * the loader registers itself in the listener's loaders map, to be told the result through
 * notifyReady or handleError. Both ignore results after onTimeOut.
 */
package com.gardavio.android.armada.impl.ironsource

import android.content.Context
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.gold.miner.mania.StringFog
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError

internal class IronSourceInterstitialLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    override fun onTimeOut() {
        timedOut = true
    }

    /**
     * 60 * 1000 = 60000, four times the banner loader's 15000.
     */
    override fun getMaxTimeOutTime(): Long {
        return 60 * 1000
    }

    private var timedOut = false

    override fun getSspId(): Int {
        return 120
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return PpLDTP.irs
    }

    override fun supportTimeOut(): Boolean {
        return true
    }

    override fun requestMaterial(context: Context, count: Int) {
        timedOut = false
        // The activity is needed only for this init; later requests proceed even without one.
        if (!initialized) {
            val activity = ActivityLifecycleTracker.instance.currentActivity
            if (activity == null) {
                onLoadFailed(StringFog.decrypt(""))
                return
            }
            IronSource.initISDemandOnly(activity, ActivityLifecycleTracker.instance.userId, IronSource.AD_UNIT.INTERSTITIAL)
            IronSource.setISDemandOnlyInterstitialListener(InterstitialListener.instance)
            initialized = true
        }

        // A ready placement skips the load and reports success synchronously.
        if (IronSource.isISDemandOnlyInterstitialReady(mPlacement)) {
            succeed()
        } else {
            // The loaders map is keyed by placement, so a later request for the same placement
            // replaces this loader's entry.
            IronSource.loadISDemandOnlyInterstitial(mPlacement)
            // The shared listener reports the result back to this loader by placement
            InterstitialListener.instance.loaders[mPlacement] = this
        }
    }

    fun notifyReady() {
        if (timedOut) {
            return
        }
        succeed()
    }

    /**
     * A null error still reports failure, without a code and message.
     */
    fun handleError(error: IronSourceError?) {
        if (timedOut) {
            return
        }

        if (error != null) {
            onLoadFailed(error.errorCode, error.errorMessage)
        } else {
            onLoadFailed(StringFog.decrypt(""))
        }
    }

    /**
     * The material is stored under the placement before being reported, replacing any earlier
     * material for it.
     */
    private fun succeed() {
        val material = InterstitialMaterial()
        InterstitialListener.instance.materials[mPlacement] = material
        onLoadSucceed(material)
    }

    companion object {
        var initialized = false
    }

}

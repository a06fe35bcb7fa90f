package com.gardavio.android.armada.impl.ironsource

import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import java.util.concurrent.ConcurrentHashMap

/**
 * The one demand-only interstitial listener of the IronSource SDK: hands each callback to the
 * loader that waits for its instance (placement), or to the material shown for it.
 */
internal class InterstitialListener private constructor() : ISDemandOnlyInterstitialListener {

    val loaders: MutableMap<String, IronSourceInterstitialLoader> = ConcurrentHashMap()
    val materials: MutableMap<String, InterstitialMaterial> = ConcurrentHashMap()

    override fun onInterstitialAdReady(instanceId: String) {
        loaders.remove(instanceId)?.notifyReady()
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError?) {
        loaders.remove(instanceId)?.handleError(error)
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        materials[instanceId]?.onSSPShown()
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        materials[instanceId]?.onClick()
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        materials.remove(instanceId)?.onClose()
    }

    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError?) {
        materials.remove(instanceId)
    }

    companion object {
        val instance by lazy { InterstitialListener() }
    }
}

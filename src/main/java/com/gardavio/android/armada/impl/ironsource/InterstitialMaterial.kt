package com.gardavio.android.armada.impl.ironsource

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.ironsource.mediationsdk.IronSource

/**
 * An IronSource demand-only interstitial: shown for the instance under which [InterstitialListener]
 * keeps it, which also hands it the impression, clicks and close.
 */
internal class InterstitialMaterial : PopupMaterialImpl() {

    override fun getMaterialType(): Int = MaterialType.TYPE_IRONSOURCE_POPUP

    override fun showAsPopup(): Boolean {
        val instanceId = InterstitialListener.instance.materials.entries.firstOrNull { it.value === this }?.key
        if (instanceId == null || !IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
            return false
        }
        IronSource.showISDemandOnlyInterstitial(instanceId)
        return true
    }

    override fun destroy() {
        InterstitialListener.instance.materials.values.remove(this)
    }
}

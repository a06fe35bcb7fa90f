/*
 * Shows a loaded Vungle interstitial as a muted popup and maps its playback callbacks to shown,
 * click and close events. Ending or destroying the ad calls resetLoading on the owning loader,
 * which lets it hand out the placement again. Unlike the rewarded material, no reward or dismiss
 * event is raised.
 */
package com.gardavio.android.armada.impl.h

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.vungle.warren.AdConfig
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

internal class VungleInterstitialMaterial(
    private val placement: String,
    private val loader: VungleInterstitialLoader
) : PopupMaterialImpl() {

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_VUNGLE_INTERSTITIAL
    }

    /**
     * An exception from canPlayAd is logged and treated as not playable, so the method returns
     * false without starting playback.
     */
    override fun showAsPopup(): Boolean {
        var canPlay = false

        try {
            canPlay = Vungle.canPlayAd(placement)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (canPlay) {
            val config = AdConfig()
            config.setMuted(true)
            Vungle.playAd(placement, config, callback)
        }
        return canPlay
    }

    override fun destroy() {
        loader.resetLoading()
    }

    private val callback = object : PlayAdCallback {
        override fun onAdStart(placementId: String?) {
            if (placement == placementId) onSSPShown()
        }

        // Callbacks for other placements are ignored. A tap on the call to action is reported
        // before onClose.
        override fun onAdEnd(placementId: String, completed: Boolean, ctaClicked: Boolean) {
            if (placement == placementId) {
                loader.resetLoading()
                if (ctaClicked) onClick()
                onClose()
            }
        }

        override fun onError(placementId: String, throwable: VungleException) {
        }
    }
}

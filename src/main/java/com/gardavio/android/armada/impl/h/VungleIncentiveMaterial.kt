/*
 * Plays a loaded Vungle rewarded ad and turns the SDK's playback callbacks into the material's
 * lifecycle events. show checks the SDK, then starts playback with the callback object below.
 * onAdEnd turns that callback into reward, dismiss, click and close events. The owning
 * VungleLoader is released through resetLoading both when the ad ends and when the material is
 * destroyed, so the loader can hand out another ad for the placement.
 */
package com.gardavio.android.armada.impl.h

import android.content.Context
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.vungle.warren.AdConfig
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

internal class VungleIncentiveMaterial(
    private val loader: VungleLoader,
    private val placement: String
) : IncentiveMaterialImpl() {

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_VUNGLE_INCENTIVE
    }

    /**
     * Returns true only when the SDK reports the placement playable and playAd does not throw; any
     * exception becomes false.
     */
    override fun show(context: Context): Boolean {
        return try {
            if (Vungle.canPlayAd(placement)) {
                Vungle.playAd(placement, AdConfig(), callback)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    override fun destroy() {
        loader.resetLoading()
    }

    /**
     * Long.MAX_VALUE means the material never expires on time alone.
     */
    override fun getDefaultExpireTime(): Long {
        return Long.MAX_VALUE
    }


    private val callback = object : PlayAdCallback {
        override fun onAdStart(placementId: String?) {
            if (placement == placementId) onSSPShown()
        }

        // Events for other placements are ignored. Completing the ad or tapping its call to action
        // both count as a reward, with amount 0; otherwise it is a dismissal. A click is reported
        // after that outcome, and onClose always comes last.
        override fun onAdEnd(placementId: String, completed: Boolean, ctaClicked: Boolean) {
            if (placement == placementId) {
                loader.resetLoading()

                if (completed || ctaClicked) {
                    onRewarded(0f, "")
                } else {
                    onDismiss()
                }

                if (ctaClicked) {
                    onClick()
                }
                onClose()
            }
        }

        override fun onError(placementId: String, throwable: VungleException) {
        }
    }

}

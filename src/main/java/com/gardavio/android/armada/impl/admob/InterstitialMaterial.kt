/*
 * Wraps a loaded AdMob InterstitialAd as a popup material that AdMob shows on its own screen.
 */
package com.gardavio.android.armada.impl.admob

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.google.android.gms.ads.InterstitialAd

/**
 * A loaded AdMob interstitial; AdMob shows it on its own screen.
 */
class InterstitialMaterial(private val interstitialAd: InterstitialAd) : PopupMaterialImpl() {

    override fun getMaterialType(): Int = MaterialType.TYPE_ADMOB_POPUP

    override fun showAsPopup(): Boolean {
        // Returns false without calling show while AdMob has no loaded ad, so the caller knows
        // nothing was shown.
        if (!interstitialAd.isLoaded) {
            return false
        }
        interstitialAd.show()
        return true
    }
}

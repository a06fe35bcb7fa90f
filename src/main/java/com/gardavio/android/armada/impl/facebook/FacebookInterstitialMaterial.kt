package com.gardavio.android.armada.impl.facebook

import com.facebook.ads.InterstitialAd
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl

/**
 * A loaded Audience Network interstitial; the network shows it on its own screen.
 */
class FacebookInterstitialMaterial(private val interstitialAd: InterstitialAd) : PopupMaterialImpl() {

    override fun getMaterialType(): Int = MaterialType.TYPE_FACEBOOK_POPUP

    override fun showAsPopup(): Boolean = interstitialAd.isAdLoaded && interstitialAd.show()

    override fun destroy() {
        interstitialAd.destroy()
    }
}

/*
 * Shows a previously loaded AppLovinAd as an interstitial popup and maps its display and click
 * callbacks onto PopupMaterialImpl's onSSPShown, onClose and onClick. Each showAsPopup call builds
 * a new AppLovinInterstitialAd from the host context supplied by ArmadaInitializer, so the caller
 * passes no context.
 */
package com.gardavio.android.armada.impl.applovin

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinSdk
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.PopupMaterialImpl

internal class AppLovinPopupMaterial constructor(private val ad: AppLovinAd) : PopupMaterialImpl() {

    override fun getDefaultExpireTime(): Long {
        // 86,400,000 ms is 24 hours (1000 × 60 × 60 × 24).
        return 86400000
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_APPLOVIN_POPUP
    }

    override fun destroy() {

    }

    override fun showAsPopup(): Boolean {

        val context = ArmadaInitializer.getHostContext()
        val sdk = AppLovinSdk.getInstance(context)
        val inter = AppLovinInterstitialAd.create(sdk, context)
        inter.setAdDisplayListener(object : AppLovinAdDisplayListener {
            override fun adDisplayed(p0: AppLovinAd?) {
                (this@AppLovinPopupMaterial).onSSPShown()
            }

            override fun adHidden(p0: AppLovinAd?) {
                (this@AppLovinPopupMaterial).onClose()
            }
        })

        inter.setAdClickListener(object : AppLovinAdClickListener {
            override fun adClicked(p0: AppLovinAd?) {
                this@AppLovinPopupMaterial.onClick()
            }
        })

        // Any exception thrown by showAndRender is logged and turned into a false return, so a
        // failed show does not propagate to the caller.
        try {
            inter.showAndRender(ad)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}

/*
 * Loads an AppLovin rewarded interstitial for the placement held by LoadImpl and reports the
 * result back through LoadImpl's onLoadSucceed or onLoadFailed. requestMaterial mutes the AppLovin
 * SDK, calls ArmadaInitializer2.initialize, creates the interstitial for mPlacement and preloads
 * it. On success, the preload listener wraps that same interstitial object, not the received
 * AppLovinAd, in an AppLovinIncentiveMaterial. The count argument is ignored, so one request
 * yields at most one material, and timeouts are switched off.
 */
package com.gardavio.android.armada.impl.applovin

import android.content.Context
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl

internal class AppLovinIncentiveLoader constructor(id: Int, placement: String)
    : LoadImpl(id, placement) {

    companion object {

        private fun dispatchLoadFailed(loader: AppLovinIncentiveLoader, errorCode: Int) {
            loader.onLoadFailed(errorCode)
        }

        private fun dispatchLoadSucceed(loader: AppLovinIncentiveLoader,
                                        material: MaterialImpl) {
            loader.onLoadSucceed(material)
        }
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return IcLDTP.alv
    }

    override fun getSspId(): Int {
        return 20
    }

    override fun requestMaterial(context: Context, count: Int) {
        val applovinSdk = AppLovinSdk.getInstance(context)
        val settings = applovinSdk.settings
        settings.isMuted = true

        ArmadaInitializer2.initialize()

        val appLovinInterstitialAd = AppLovinIncentivizedInterstitial
                .create(mPlacement, applovinSdk)

        // The listener captures appLovinInterstitialAd, so the material shown later is the
        // instance that did the preload; the AppLovinAd passed to adReceived is not used.
        appLovinInterstitialAd.preload(object : AppLovinAdLoadListener {
            override fun adReceived(appLovinAd: AppLovinAd?) {
                val applovinIncentiveMaterial = AppLovinIncentiveMaterial(
                        appLovinInterstitialAd)
                dispatchLoadSucceed(this@AppLovinIncentiveLoader, applovinIncentiveMaterial)
            }

            override fun failedToReceiveAd(errorCode: Int) {
                dispatchLoadFailed(this@AppLovinIncentiveLoader, errorCode)
            }
        })
    }

    /**
     * Returns zero together with supportTimeOut returning false, and onTimeOut below does nothing.
     */
    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun onTimeOut() {

    }
}

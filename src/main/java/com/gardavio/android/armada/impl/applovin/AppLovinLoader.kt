/*
 * Loads a single AppLovin ad for the zone in mPlacement through the SDK's ad service. It hands the
 * ad to LoadImpl as an AppLovinPopupMaterial, or reports the failure. Like the incentive loader,
 * requestMaterial first mutes the SDK and calls ArmadaInitializer2.initialize, and it ignores
 * count. Unlike that loader, it stores the received AppLovinAd itself in the material, which later
 * renders it in its own interstitial.
 */
package com.gardavio.android.armada.impl.applovin

import android.content.Context
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.gold.miner.mania.StringFog

internal class AppLovinLoader constructor(id: Int, placement: String)
    : LoadImpl(id, placement) {

    companion object {

        /**
         * Failures come in two forms: a fixed message when adReceived gets a null ad, and the
         * SDK's error code from failedToReceiveAd.
         */
        private fun dispatchLoadFailedMessage(loader: AppLovinLoader, message: String) {
            loader.onLoadFailed(message)
        }

        private fun dispatchLoadFailed(loader: AppLovinLoader, errorCode: Int) {
            loader.onLoadFailed(errorCode)
        }

        private fun dispatchLoadSucceed(loader: AppLovinLoader,
                                        material: MaterialImpl) {
            loader.onLoadSucceed(material)
        }
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return PpLDTP.alv
    }

    override fun getSspId(): Int {
        return 20
    }

    override fun requestMaterial(context: Context, count: Int) {
        val applovinSdk = AppLovinSdk.getInstance(context)
        val settings = applovinSdk.settings
        settings.isMuted = true

        ArmadaInitializer2.initialize()

        // getInstance is called again with the same context, and the result is used only for its
        // adService.
        val ad = AppLovinSdk.getInstance(context)

        ad.adService.loadNextAdForZoneId(mPlacement,
                object : AppLovinAdLoadListener {

                    override fun adReceived(appLovinAd: AppLovinAd?) {
                        // An ad that arrives as null is treated as a load failure, not a success.
                        if (appLovinAd != null) {
                            dispatchLoadSucceed(this@AppLovinLoader, AppLovinPopupMaterial(appLovinAd))
                        } else {
                            dispatchLoadFailedMessage(
                                    this@AppLovinLoader,
                                    StringFog.decrypt(""))
                        }
                    }

                    override fun failedToReceiveAd(errorCode: Int) {

                        dispatchLoadFailed(this@AppLovinLoader, errorCode)
                    }
                })
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun onTimeOut() {

    }
}

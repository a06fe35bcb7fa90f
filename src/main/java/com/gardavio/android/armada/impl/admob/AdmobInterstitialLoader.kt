/*
 * Loads one AdMob interstitial per call and reports through the LoadImpl callbacks. A request asks
 * AdConsentManager for consent info and creates a new ad on the application context, which
 * overwrites the previous field without destroying it. It then builds the request with consent
 * settings and an optional test device. When the ad loads, createMaterial wraps it and moves its
 * callbacks to the material. A load error clears the field, records the code and reports failure.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.text.TextUtils

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.gold.miner.mania.StringFog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdmobInterstitialLoader(id: Int, mPlacement: String) :
    LoadImpl(id, mPlacement) {

    private var interstitialAd: InterstitialAd? = null


    override fun onTimeOut() {
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun getSspId(): Int {
        return 4
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return PpLDTP.am
    }

    override fun requestMaterial(context: Context, count: Int) {
        AdConsentManager.requestConsentInfo(mPlacement)
        // Using the application context keeps the ad from holding on to the passed-in context.
        val applicationContext = context.applicationContext
        val interstitialAd = InterstitialAd(applicationContext)
        this.interstitialAd = interstitialAd
        interstitialAd.adUnitId = mPlacement
        val adRequestBuilder = AdRequest.Builder()
        if (!TextUtils.isEmpty(ArmadaInitializer.admobDeviceId)) {
            adRequestBuilder.addTestDevice(ArmadaInitializer.admobDeviceId)
        }
        AdConsentManager.configureAdRequest(adRequestBuilder)
        val adRequest = adRequestBuilder.build()
        interstitialAd.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // Drops the failed ad so the loader no longer refers to it.
                this@AdmobInterstitialLoader.interstitialAd = null
                recordErrorCode(StringFog.decrypt(""), errorCode)
                onLoadFailed(errorCode)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                val material = createMaterial()
                if (null != material) {
                    onLoadSucceed(material)
                } else {
                    // Reached when createMaterial finds no ad or the ad not yet loaded.
                    onLoadFailed(StringFog.decrypt(""))
                }
            }
        }
        // Only Exception is caught here, so other Throwables from loadAd propagate to the caller.
        try {
            interstitialAd.loadAd(adRequest)
        } catch (e: Exception) {
            e.printStackTrace()
            onLoadFailed(e)
        }
    }

    // Wraps the loaded ad in a material and hands its callbacks over to it
    private fun createMaterial(): InterstitialMaterial? {
        return interstitialAd?.run {
            // An ad not reporting isLoaded yields null, which the load callback turns into a
            // failure.
            if (isLoaded) {
                val material = InterstitialMaterial(this)
                // From here on, show, click and close events go to the material's listener, not
                // the loader's.
                setAdListener(InterstitialAdListener(material))
                material
            } else null
        }
    }

}

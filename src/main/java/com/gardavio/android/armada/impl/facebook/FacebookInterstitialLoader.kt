/*
 * Loads a Facebook Audience Network interstitial and wraps it as FacebookInterstitialMaterial for
 * the LoadImpl base. requestMaterial creates the ad, attaches a loading listener and starts the
 * load. onAdLoaded builds the material and hands later ad events to FacebookInterstitialListener,
 * while onError destroys the current ad and reports the error code. Timeout is supported with a
 * ten-second limit, after which onTimeOut detaches and destroys the ad.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.Context
import android.content.Intent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkActivity
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.gold.miner.mania.StringFog

class FacebookInterstitialLoader(id: Int, placement: String) :
        LoadImpl(id, placement) {

    /**
     * Replaced on every request and set to null by onError when the failing ad is the current one.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * 10000 ms, which is 10 seconds.
     */
    companion object {
        // The maximum time of wait for facebook ads
        private var maxWaitTime: Long = 10000
    }

    override fun getMaxTimeOutTime(): Long {
        return FacebookInterstitialLoader.maxWaitTime
    }

    override fun supportTimeOut(): Boolean = true

    override fun requestMaterial(context: Context, count: Int) {
        val interstitial = InterstitialAd(context, mPlacement)
        this.interstitialAd = interstitial
        interstitial.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDismissed(ad: Ad?) {
            }

            override fun onInterstitialDisplayed(ad: Ad?) {
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onAdLoaded(ad: Ad?) {
                val material = buildMaterial()
                if (material != null) {
                    onLoadSucceed(material)
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }
            }

            override fun onLoggingImpression(ad: Ad) {
            }

            override fun onError(ad: Ad?, error: AdError?) {
                // Destroys the ad only if the failing ad is the current one, so an error from an
                // older request cannot tear down a newer ad.
                if (ad == interstitialAd && interstitialAd != null) {
                    interstitialAd?.destroy()
                    interstitialAd = null
                }
                if (error != null) {
                    onLoadFailed(error.errorCode, error.errorMessage)
                    recordErrorCode(StringFog.decrypt(""), error.errorCode)
                } else {
                    onLoadFailed("")
                }
            }
        })
        interstitial.loadAd()
    }

    override fun onTimeOut() {
        // Detaching the listener before destroying keeps a late load or error callback from
        // reporting a result after the timeout.
        interstitialAd?.setAdListener(null)
        interstitialAd?.destroy()
    }

    override fun getLoaderType(): IMaterialLoaderType = PpLDTP.fb

    private fun buildMaterial(): FacebookInterstitialMaterial? {
        val loadedAd = interstitialAd

        // Returns null when onError has already cleared the field or when the SDK says the ad is
        // not actually loaded.
        if (loadedAd == null || !loadedAd.isAdLoaded) {
            return null
        }

        val material = FacebookInterstitialMaterial(loadedAd)
        // From here on, display, dismiss and click events go to FacebookInterstitialListener
        // instead of the loading listener.
        loadedAd.setAdListener(FacebookInterstitialListener(material))
        return material
    }

    override fun startCTAActivity(context: Context, intent: Intent) {
        // The Audience Network activity is launched in a separate task
        if (intent.component != null) {
            // Only intents aimed at AudienceNetworkActivity get NEW_TASK and MULTIPLE_TASK, and
            // all intents then go to the base class.
            if (intent.component?.className == AudienceNetworkActivity::class.java.name) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            }
        }
        super.startCTAActivity(context, intent)
    }

    override fun getSspId(): Int = 2
}

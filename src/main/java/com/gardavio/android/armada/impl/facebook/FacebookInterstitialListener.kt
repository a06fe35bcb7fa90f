/*
 * Passes an Audience Network interstitial's dismissal, click and logged impression on to
 * FacebookInterstitialMaterial as onClose, onClick and onSSPShown.
 */
package com.gardavio.android.armada.impl.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener

/**
 * Hands a delivered Audience Network interstitial's events to its material.
 */
class FacebookInterstitialListener(private val material: FacebookInterstitialMaterial) : InterstitialAdListener {

    /**
     * Being displayed does not count as the impression; the SSP impression is counted only in
     * onLoggingImpression.
     */
    override fun onInterstitialDisplayed(ad: Ad?) {
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        material.onClose()
    }

    override fun onError(ad: Ad?, adError: AdError?) {
    }

    override fun onAdLoaded(ad: Ad?) {
    }

    override fun onAdClicked(ad: Ad?) {
        material.onClick()
    }

    override fun onLoggingImpression(ad: Ad?) {
        material.onSSPShown()
    }
}

package com.gardavio.android.armada.impl.admob

import com.google.android.gms.ads.AdListener

/**
 * Hands a shown AdMob interstitial's events to its material: opened is the SSP impression, leaving
 * the application the click.
 */
class InterstitialAdListener(private val material: InterstitialMaterial) : AdListener() {

    override fun onAdOpened() {
        material.onSSPShown()
    }

    override fun onAdLeftApplication() {
        material.onClick()
    }

    override fun onAdClosed() {
        material.onClose()
    }
}

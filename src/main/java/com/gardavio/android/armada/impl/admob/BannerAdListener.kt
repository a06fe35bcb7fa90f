package com.gardavio.android.armada.impl.admob

import com.google.android.gms.ads.AdListener

/**
 * Hands a delivered AdMob banner's events to its material: opened is the click (as for native ads),
 * a later load or failure is the banner's refresh.
 */
class BannerAdListener(private val material: AdmobStripMaterial) : AdListener() {

    override fun onAdOpened() {
        material.onClick()
    }

    override fun onAdLoaded() {
        material.onStripLoaded()
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        material.onStripFailed(errorCode.toString())
    }
}

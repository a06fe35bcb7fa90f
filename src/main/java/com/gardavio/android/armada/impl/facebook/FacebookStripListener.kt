package com.gardavio.android.armada.impl.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener

/**
 * Hands a delivered Audience Network banner's events to its material; a later load or error is the
 * banner's refresh.
 */
class FacebookStripListener(private val material: FacebookStripMaterial) : AdListener {

    override fun onError(ad: Ad?, adError: AdError?) {
        material.onStripFailed(adError?.errorMessage ?: "")
    }

    override fun onAdLoaded(ad: Ad?) {
        material.onStripLoaded()
    }

    override fun onAdClicked(ad: Ad?) {
        material.onClick()
    }

    override fun onLoggingImpression(ad: Ad?) {
        material.onSSPShown()
    }
}

package com.gardavio.android.armada.impl.facebook

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.StrLDTP
import com.gold.miner.mania.StringFog

class FacebookBannerLoader(id: Int, placement: String, private val bannerType: StrS?) : LoadImpl(id, placement) {

    companion object {
        private var maxWaitTime: Long = 10000
    }

    override fun getMaxTimeOutTime(): Long = maxWaitTime

    override fun supportTimeOut(): Boolean = true

    private var adView: AdView? = null

    override fun requestMaterial(context: Context, count: Int) {
        adView?.destroy()

        var adSize = AdSize.BANNER_HEIGHT_50
        bannerType?.let {
            if (it == StrS.Banner) {
                adSize = AdSize.BANNER_HEIGHT_50
            } else if (bannerType == StrS.Rectangle) {
                adSize = AdSize.RECTANGLE_HEIGHT_250
            }
        }

        val view = AdView(context,
                mPlacement, adSize)
        adView = view

        view.setAdListener(object : AdListener {
            /**
             * Called when an ad is clicked. The default behaviour is to present
             * the user with what ever happens next for the ad.
             *
             * @param ad Ad that was clicked
             */
            override fun onAdClicked(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
            }

            /**
             * Called when an ad has been successfully loaded.
             *
             * @param ad Ad that has been loaded.
             */
            override fun onAdLoaded(ad: Ad?) {
                val material = buildMaterial()
                if (material != null) {
                    onLoadSucceed(material)
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }
            }

            /**
             * Called when an ad fails to load.
             *
             * @param ad Ad that failed to load.
             * @param error Error object that describes why loading the ad failed.
             */
            override fun onError(ad: Ad?, error: AdError?) {
                if (error != null) {
                    onLoadFailed(error.errorCode)
                    recordErrorCode(StringFog.decrypt(""), error.errorCode)
                } else {
                    onLoadFailed("")
                }
            }


        })
        view.loadAd()
    }

    override fun onTimeOut() {
        adView?.let {
            it.setAdListener(null)
            it.destroy()
            adView = null
        }
    }

    override fun getLoaderType(): IMaterialLoaderType = StrLDTP.fb


    private fun buildMaterial(): FacebookStripMaterial? {
        val loadedView = adView
        if (loadedView == null) {
            return null
        }
        val strip = FacebookStripMaterial(loadedView)
        loadedView.setAdListener(FacebookStripListener(strip))
        adView = null
        return strip
    }

    override fun getSspId(): Int = 2

}

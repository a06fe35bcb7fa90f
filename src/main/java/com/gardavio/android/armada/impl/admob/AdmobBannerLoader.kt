/*
 * Requests one AdMob banner per call and reports the outcome through the MaterialLoader callbacks.
 * Each request asks AdConsentManager for consent info, destroys any leftover view, and builds the
 * request with consent settings and an optional test device. It then picks a size from the layout
 * style and starts the load. On success, takeBanner hands the view to an AdmobStripMaterial and
 * clears the loader's reference, so the next request starts from a fresh view; a load error or a
 * thrown exception is reported as a failure instead.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.text.TextUtils

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.MaterialLoader
import com.gardavio.android.armada.impl.StrLDTP
import com.gold.miner.mania.StringFog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdmobBannerLoader(
    id: Int,
    mPlacement: String,
    mLayoutStyle: StrS?
) : MaterialLoader(id, mPlacement, mLayoutStyle) {

    /**
     * Set only while a view is loading; takeBanner nulls it once the view belongs to a material.
     */
    private var bannerView: AdView? = null

    override fun onTimeOut() {
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    /**
     * Reports no timeout support, in line with the zero maximum above.
     */
    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun getSspId(): Int {
        return 4
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return StrLDTP.am
    }

    override fun requestMaterial(context: Context, count: Int) {
        AdConsentManager.requestConsentInfo(mPlacement)
        // Destroys a view from an earlier request that never passed to a material, before the
        // field is overwritten with the new one.
        bannerView?.destroy()
        val adView = AdView(context).apply { bannerView = this }
        val request = AdRequest.Builder()
        if (!TextUtils.isEmpty(ArmadaInitializer.admobDeviceId)) {
            request.addTestDevice(ArmadaInitializer.admobDeviceId)
        }
        AdConsentManager.configureAdRequest(request)
        val adRequest = request.build()
        adView.adUnitId = mPlacement
        // Banner maps to BANNER and Rectangle to MEDIUM_RECTANGLE; a null or any other style keeps
        // SMART_BANNER.
        var adSize = AdSize.SMART_BANNER
        if (mLayoutStyle != null) {
            adSize = if (mLayoutStyle == StrS.Banner) {
                AdSize.BANNER
            } else if (mLayoutStyle == StrS.Rectangle) {
                AdSize.MEDIUM_RECTANGLE
            } else {
                AdSize.SMART_BANNER
            }
        }
        adView.adSize = adSize
        adView.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // A failure goes both to the base failure callback and to the error-code record.
                onLoadFailed(errorCode)
                recordErrorCode(StringFog.decrypt(""), errorCode)
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // takeBanner returns null once bannerView has been cleared, and that case is
                // reported as a failure.
                val material = takeBanner()
                if (null != material) {
                    onLoadSucceed(material)
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }
            }
        }
        // An error thrown synchronously by loadAd is routed to the failure callback instead of
        // escaping requestMaterial.
        try {
            adView.loadAd(adRequest)
        } catch (e: Throwable) {
            onLoadFailed(e)
        }
    }

    // Detaches the loaded banner from this loader and wraps it in a material
    private fun takeBanner(): AdmobStripMaterial? {
        // The view is paused until addStrip resumes it, and its listener is swapped so later
        // events reach the material. The field is cleared so a later requestMaterial does not
        // destroy a view the material now owns.
        return bannerView?.run {
            val material = AdmobStripMaterial(this)
            pause()
            adListener = BannerAdListener(material)
            bannerView = null
            material
        }
    }

}

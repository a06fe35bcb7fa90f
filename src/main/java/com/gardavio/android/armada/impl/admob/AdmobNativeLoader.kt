/*
 * Loads one AdMob unified native ad per request and hands it to the LoadImpl callbacks. Each
 * requestMaterial first triggers the consent check and then builds a fresh NativeAdHolder. The
 * holder's AdLoader carries the success, failure, click and impression listeners. Last, it sends
 * an AdRequest shaped by the test device id and the consent settings. Click and impression events
 * reach the loaded AdmobNativeMaterial through a weak reference held by that holder.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.text.TextUtils
import com.gardavio.android.armada.api.ChPlm
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.gold.miner.mania.StringFog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import java.lang.ref.WeakReference

class AdmobNativeLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    override fun getLoaderType(): IMaterialLoaderType = EbLDTP.am

    override fun requestMaterial(context: Context, expect: Int) {
        AdConsentManager.requestConsentInfo(mPlacement)
        // A null loader means AdLoader.Builder threw in the holder's init, so the request fails at
        // once without reaching AdMob.
        val adLoader = NativeAdHolder(context).adLoader
        if (adLoader != null) {
            val builder = AdRequest.Builder()
            if (!TextUtils.isEmpty(ArmadaInitializer.admobDeviceId)) {
                builder.addTestDevice(ArmadaInitializer.admobDeviceId)
            }
            AdConsentManager.configureAdRequest(builder)
            val request = builder.build()
            // loadAd can throw synchronously. The exception message is passed on as the failure
            // reason instead of escaping to the caller.
            try {
                adLoader.loadAd(request)
            } catch (e: Exception) {
                onLoadFailed(e.message)
            }
        } else {
            onLoadFailed(StringFog.decrypt(""))
        }
    }

    override fun getSspId(): Int {
        return 4
    }

    /**
     * With supportTimeOut returning false and a max time of 0, a request ends only through the
     * success or failure listener.
     */
    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun onTimeOut() {}
    override fun supportTimeOut(): Boolean {
        return false
    }

    /**
     * Built anew for every request, so each AdLoader and its listeners belong to that one request
     * and to the material it produces.
     */
    private inner class NativeAdHolder(context: Context) {
        var adLoader: AdLoader? = null
            private set
        /**
         * Weak so the holder does not keep a material alive after its owner lets go of it. Once
         * the material is collected, click and impression events are dropped.
         */
        private var materialRef: WeakReference<AdmobNativeMaterial>? = null

        init {
            var builder: AdLoader.Builder? = null
            try {
                builder = AdLoader.Builder(context, mPlacement)
            } catch (t: Throwable) {
                t.printStackTrace()
            }

            if (builder != null) {
                // Maps choicePlacement to the AdChoices constant. Any value other than TL, BL or
                // BR falls back to top right. The same value goes to the material, which adds a
                // layout listener for the two bottom placements.
                val adChoicesPlacement = when (choicePlacement) {
                    ChPlm.TL -> NativeAdOptions.ADCHOICES_TOP_LEFT
                    ChPlm.BL -> NativeAdOptions.ADCHOICES_BOTTOM_LEFT
                    ChPlm.BR -> NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
                    else -> NativeAdOptions.ADCHOICES_TOP_RIGHT
                }
                adLoader = builder
                    .forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                        override fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd?) {
                            val material = AdmobNativeMaterial(nativeAd, adChoicesPlacement)
                            materialRef = WeakReference(material)
                            onLoadSucceed(material)
                        }

                    })
                    .withAdListener(object : AdListener() {
                        override fun onAdLoaded() {}

                        override fun onAdFailedToLoad(errorCode: Int) {
                            // ERROR_CODE_INTERNAL_ERROR = 0; ERROR_CODE_INVALID_REQUEST = 1;
                            when (errorCode) {
                                // No other code reaches the loader type. Every code, these two
                                // included, is still reported as a failure and recorded.
                                0, 1 -> EbLDTP.am.onInternalError()
                            }
                            onLoadFailed(errorCode)
                            recordErrorCode(StringFog.decrypt(""), errorCode)
                            super.onAdFailedToLoad(errorCode)
                        }

                        // AdMob reports the ad as opened when the user clicks through, so this is
                        // forwarded as a click on the material.
                        override fun onAdOpened() {
                            super.onAdOpened()
                            materialRef?.get()?.onClick()
                        }

                        override fun onAdImpression() {
                            materialRef?.get()?.onSSPShown()
                            super.onAdImpression()
                        }
                    })
                    .withNativeAdOptions(NativeAdOptions.Builder().apply {
                        setRequestMultipleImages(false)
                        setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                        setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                        setAdChoicesPlacement(adChoicesPlacement)
                    }.build())
                    .build()
            }
        }
    }
}

/*
 * Loads one MoPub native ad per request and wraps it as a MoPubNativeMaterial. If the SDK is not
 * yet initialized, requestMaterial initializes it on the main thread and then runs loadAd on the
 * caller's looper; otherwise loadAd runs at once. loadAd clears the native ad cache, destroys the
 * previous MoPubNative, builds a new one whose listener turns a load into onLoadSucceed and a
 * failure into onLoadFailed, registers a renderer for static ads and requests five assets.
 * Construction and request exceptions are also reported through onLoadFailed.
 */
package com.gardavio.android.armada.impl.mopub

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.gold.miner.mania.StringFog
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.StaticNativeAd
import java.util.EnumSet

internal class MoPubNativeLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    /**
     * Accepts only StaticNativeAd; it creates an empty LinearLayout and renders nothing, so
     * binding to views is left to MoPubNativeMaterial.registerView.
     */
    class NativeAdRenderer : MoPubAdRenderer<BaseNativeAd> {

        override fun createAdView(context: Context, viewGroup: ViewGroup?): View {
            return LinearLayout(context)
        }

        override fun renderAdView(view: View, baseNativeAd: BaseNativeAd) {

        }

        override fun supports(baseNativeAd: BaseNativeAd): Boolean {
            return baseNativeAd is StaticNativeAd
        }
    }

    private var mopubNative: MoPubNative? = null

    override fun getLoaderType(): IMaterialLoaderType {
        return EbLDTP.mp
    }

    /**
     * No timeout flag is kept here, so listener results arriving after a timeout are still
     * reported.
     */
    override fun onTimeOut() {
    }

    /**
     * Returns the companion value, 10 * 1000 = 10000.
     */
    override fun getMaxTimeOutTime(): Long {
        return Companion.timeOut
    }

    override fun supportTimeOut(): Boolean {
        return true
    }

    override fun requestMaterial(context: Context, count: Int) {
        if (!MoPub.isSdkInitialized()) {
            // Initialize the SDK on the main thread, then load on the calling thread
            val thisLooper = Looper.myLooper()
            Handler(Looper.getMainLooper()).post {
                // The placement serves as the ad unit id for init, and SDK logging is turned off.
                val sdkConfig = SdkConfiguration.Builder(mPlacement).withLogLevel(MoPubLog.LogLevel.NONE).build()
                MoPub.initializeSdk(context, sdkConfig, object : SdkInitializationListener {
                    override fun onInitializationFinished() {
                        // A calling thread without a looper gives null, so the load then runs on
                        // the main thread.
                        val looper = thisLooper ?: Looper.getMainLooper()
                        val handler = Handler(looper)
                        handler.post { loadAd(context, count) }
                    }
                })
            }
        } else {
            loadAd(context, count)
        }
    }

    private fun loadAd(context: Context, count: Int) {
        // Each load starts from an empty native ad cache.
        NativeAdCache.instance.clear()
        // Only one MoPubNative is kept; the previous one is destroyed before it is replaced.
        if (mopubNative != null) {
            mopubNative?.destroy()
        }
        try {
            mopubNative = MoPubNative(context, mPlacement, object : MoPubNative.MoPubNativeNetworkListener {
                override fun onNativeLoad(nativeAd: NativeAd?) {
                    // A null ad is treated as a failure with no error code.
                    if (nativeAd == null) {
                        onNativeFail(null)
                    } else {
                        onLoadSucceed(wrapAd(nativeAd))
                    }
                }

                override fun onNativeFail(errorCode: NativeErrorCode?) {
                    onLoadFailed(errorCode?.toString() ?: "")
                }

            })
        } catch (e: NoSuchMethodError) {
            // Reported as a failure; no request is made.
            e.printStackTrace()
            onLoadFailed(e)
            return
        }

        // Local copy so the null check and the calls below use one value.
        val mopubNative = mopubNative
        if (mopubNative == null) {
            onLoadFailed(StringFog.decrypt(""))
            return
        }

        mopubNative.registerAdRenderer(NativeAdRenderer())

        // Asks for title, text, icon, main image and call-to-action text, the fields
        // MoPubNativeMaterial reads.
        val requestParameters = RequestParameters.Builder()
                .desiredAssets(EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT))
                .build()
        // A throwing request is reported as a failure instead of escaping to the caller.
        try {
            mopubNative.makeRequest(requestParameters)
        } catch (e: Exception) {
            e.printStackTrace()
            onLoadFailed(e)
        }

    }

    /**
     * The event listener gets the material, so later ad events are tied to it.
     */
    private fun wrapAd(ad: NativeAd): MoPubNativeMaterial {
        val material = MoPubNativeMaterial(ad)
        ad.setMoPubNativeEventListener(NativeEventListener(material))
        return material
    }


    /**
     * 5 here, against 120 for both IronSource loaders.
     */
    override fun getSspId(): Int {
        return 5
    }

    companion object {
        private var timeOut = (10 * 1000).toLong()
    }

}

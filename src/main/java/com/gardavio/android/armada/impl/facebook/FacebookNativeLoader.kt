/*
 * Requests native ads from Audience Network for one placement and reports the outcome to LoadImpl
 * through onLoadSucceed or onLoadFailed. requestMaterial picks a strategy by the requested count
 * and keeps it in a field, so onTimeOut can cancel it. Each strategy's SDK listener calls either
 * onReady, which runs deliver, or onRequestError. deliver wraps loaded ads through createMaterial,
 * which hands each ad's listener over to its material.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.Context
import android.content.Intent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkActivity
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdsManager
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.gold.miner.mania.StringFog

/**
 * FacebookNativeLoader
 * Facebook 信息流，嵌套广告
 */
class FacebookNativeLoader(id: Int, placementId: String) :
    LoadImpl(id, placementId) {

    /**
     * Shared by every instance: 10000 ms, i.e. 10 seconds, returned by getMaxTimeOutTime.
     */
    companion object {
        //默认超时时间
        private var maxTimeOutMillis = 10000L
    }

    override fun supportTimeOut(): Boolean {
        return true
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return EbLDTP.fb
    }

    override fun getMaxTimeOutTime(): Long {
        return maxTimeOutMillis
    }

    override fun getSspId(): Int {
        return 2
    }

    private var strategy: RequestStrategy? = null

    override fun requestMaterial(context: Context, maxNum: Int) {
        // For example, maxNum 3 uses one NativeAdsManager that asks for three ads, while 1, 0 or a
        // negative value loads a single NativeAd.
        strategy = if (maxNum > 1) {
            NativeAdsManagerStrategy()
        } else {
            SingleNativeAdStrategy()
        }
        // The field is set before start, so onTimeOut can reach this strategy while the request is
        // pending.
        strategy!!.start(context, maxNum)
    }

    override fun onTimeOut() {
        // Null when no request has started. SingleNativeAdStrategy destroys its ad, while
        // NativeAdsManagerStrategy only detaches its listener, so results that arrive later are
        // dropped.
        strategy?.cancel()
    }

    private fun createMaterial(nativeAd: NativeAd?): NativeAdMaterial? {
        if (nativeAd != null && nativeAd.isAdLoaded) { //只使用已加载完成的广告
            val material = NativeAdMaterial(nativeAd)
            // The request listener is replaced with one tied to the material, so the ad's later
            // events go to the material and not to onReady.
            nativeAd.setAdListener(NativeAdListenerAdapter(material))
            return material
        }
        return null
    }

    //AudienceNetworkActivity 在新任务中打开
    override fun startCTAActivity(context: Context, intent: Intent) {
        val component = intent.component
        // Only intents for the SDK's AudienceNetworkActivity are changed; NEW_TASK together with
        // MULTIPLE_TASK starts it in a separate task each time. Other intents pass to the base
        // method unchanged.
        if (component != null && component.className == AudienceNetworkActivity::class.java.name) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }
        super.startCTAActivity(context, intent)
    }

    /**
     * 抽象策略
     * 调用次序
     * start
     * onReady -> deliver -> onLoadSucceed / onLoadFailed
     * onRequestError -> onLoadFailed
     */
    private abstract inner class RequestStrategy {

        abstract fun start(context: Context, maxNum: Int)

        abstract fun cancel()

        fun onReady() {
            deliver()
        }

        /**
         * With an error, both its code and its message are reported; without one, onLoadFailed
         * gets the message-only call.
         */
        fun onRequestError(adError: AdError?) {
            if (adError != null) {
                onLoadFailed(adError.errorCode, adError.errorMessage)
            } else {
                onLoadFailed("")
            }
        }

        /**
         * Runs from onReady; each implementation reports exactly one of onLoadSucceed or
         * onLoadFailed.
         */
        abstract fun deliver()
    }


    /**
     * 单个数据
     */
    private inner class SingleNativeAdStrategy : RequestStrategy() {

        /**
         * Held from start until deliver or cancel. Both clear it, so the same ad is never
         * delivered twice and never destroyed after delivery.
         */
        private var nativeAd: NativeAd? = null

        override fun start(context: Context, maxNum: Int) {
            val ad = NativeAd(context, mPlacement)
            this.nativeAd = ad
            ad.setAdListener(object : NativeAdListener {
                override fun onAdLoaded(ad: Ad) {
                    onReady()
                }

                override fun onAdClicked(ad: Ad) {

                }

                override fun onLoggingImpression(ad: Ad) {

                }

                override fun onMediaDownloaded(ad: Ad) {
                }

                override fun onError(ad: Ad, adError: AdError) {
                    onRequestError(adError)
                }
            })
            try {
                ad.loadAd()
            } catch (e: Exception) {
                onLoadFailed(e.javaClass.simpleName + " " + e.message)
            }
        }

        override fun cancel() {
            // A NullPointerException from destroy is printed instead of thrown, and the field is
            // cleared either way.
            try {
                nativeAd?.destroy()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            nativeAd = null
        }

        override fun deliver() {
            // Read into a local once, so the check and createMaterial see the same ad.
            val tempAd = this.nativeAd
            if (tempAd != null) {
                val material: NativeAdMaterial? = createMaterial(tempAd)
                if (material != null) {
                    onLoadSucceed(material)
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }
                // On success, ownership passes to the material; clearing the field keeps a later
                // cancel from destroying an ad that was already delivered.
                nativeAd = null
            } else {
                onLoadFailed(StringFog.decrypt(""))
            }
            nativeAd = null
        }

    }


    /**
     * 一个以上通过 NativeAdsManager 返回
     */
    private inner class NativeAdsManagerStrategy : RequestStrategy() {

        /**
         * Kept so that deliver can pull the loaded ads and cancel can detach the listener.
         */
        private var adsManager: NativeAdsManager? = null

        override fun start(context: Context, maxNum: Int) {
            // One manager requests up to maxNum ads for the placement.
            val manager = NativeAdsManager(context, mPlacement, maxNum)
            this.adsManager = manager
            manager.setListener(object : NativeAdsManager.Listener {

                override fun onAdsLoaded() {
                    onReady()
                }

                override fun onAdError(adError: AdError) {
                    onRequestError(adError)
                }
            })
            try {
                manager.loadAds()
            } catch (e: Exception) {
                onLoadFailed(e.javaClass.simpleName + " " + e.message)
            }
        }

        override fun cancel() {
            adsManager?.setListener(null)
        }

        override fun deliver() {
            val manager = this.adsManager
            if (manager != null) {
                // uniqueNativeAdCount bounds the loop; each call to nextNativeAd hands out the
                // next ad.
                val count  = manager.uniqueNativeAdCount
                val materials : ArrayList<NativeAdMaterial> = ArrayList()
                for(index in 0 until count) {
                    val nativeAd : NativeAd?
                    try{
                        nativeAd = manager.nextNativeAd()
                    }catch (e: ArrayIndexOutOfBoundsException) {
                        e.printStackTrace()
                        break
                    }
                    // Unloaded or null ads are skipped; for example, a count of 3 with one
                    // unloaded ad delivers a list of two.
                    createMaterial(nativeAd)?.let { item ->
                        materials.add(item)
                    }
                }

                // The request succeeds only when at least one material was built; otherwise the
                // whole request fails.
                if(materials.isNotEmpty()) {
                    onLoadSucceed(materials)
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }
            } else {
                onLoadFailed(StringFog.decrypt(""))
            }
        }

    }
}

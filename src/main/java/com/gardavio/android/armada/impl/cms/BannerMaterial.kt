/*
 * Wraps a loaded banner view and its loader as a strip material that can be attached to a
 * ViewGroup. It expires after the delivered number of seconds, or after 15 minutes when none was
 * delivered. Construction swaps the loader's listener for one that only forwards clicks. destroy
 * clears that listener and, on the main thread, may hand the loader's material to MaterialRegistry
 * before destroying both the loader and the view.
 */
package com.gardavio.android.armada.impl.cms

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.BannerLoader
import com.android.cms.ads.view.ad.AdView
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.MaterialRegistry
import com.gardavio.android.armada.impl.StripMaterialImpl
import java.util.concurrent.TimeUnit

class BannerMaterial(private val adView: AdView<*>, private val loader: BannerLoader, private val expireSeconds: Int) : StripMaterialImpl() {


    init {
        // Replace the load listener with one that forwards clicks
        loader.setBannerListener(object : BannerLoader.BannerAdListener {
            // Load callbacks are ignored once the material exists.
            override fun onBannerLoaded(view: AdView<*>?, extras: Map<String, String>?) {
            }

            override fun onBannerLoadError(error: AdError?) {
            }

            override fun onBannerClicked() {
                onClick()
            }
        })
    }

    override fun getAdView(): View = adView


    override fun getMaterialType() = MaterialType.TYPE_CMS_BANNER

    override fun getDefaultExpireTime(): Long {
        // A positive expiry in seconds is converted, so 600 gives 600000 ms; zero or a negative
        // value falls back to 15 minutes, which is 900000 ms.
        return if (expireSeconds > 0) TimeUnit.SECONDS.toMillis(expireSeconds.toLong()) else TimeUnit.MINUTES.toMillis(
            15
        )
    }

    override fun addStrip(targetVG: ViewGroup): Boolean {
        (adView.parent as? ViewGroup)?.removeView(adView)//remove parent view if already exist
        // Detaching first keeps addView from throwing, because a View can have only one parent;
        // the method returns true on every call.
        targetVG.addView(adView)
        return true
    }

    override fun resume() {

    }

    override fun pause() {
    }

    override fun destroy() {
        // The listener is cleared before the posted cleanup, so no click reaches onClick while
        // teardown is pending.
        loader.setBannerListener(null)
        // Cleanup runs later on the main thread, whichever thread calls destroy.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                // Only a loaded HTML ad passes its material to MaterialRegistry, and this happens
                // before loader.destroy().
                if (loader.isLoaded && loader.isHTML) {
                    MaterialRegistry
                        .saveMaterial(this@BannerMaterial, loader.getMaterial<Any>())
                }

                loader.destroy()
                adView.destroy()
            }
        })

    }
}

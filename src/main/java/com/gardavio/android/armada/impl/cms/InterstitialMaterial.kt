/*
 * Holds a loaded InterstitialLoader as a popup material that shows the ad on request and expires
 * after a fixed 15 minutes. The constructor routes clicks to onClick and closes to onClose.
 * destroy clears that listener and posts the teardown to the main thread. When the loader holds a
 * loaded HTML ad, its material is saved to MaterialRegistry first.
 */
package com.gardavio.android.armada.impl.cms

import android.os.Handler
import android.os.Looper
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.InterstitialLoader
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.MaterialRegistry
import com.gardavio.android.armada.impl.PopupMaterialImpl
import java.util.concurrent.TimeUnit

class InterstitialMaterial(private val loader: InterstitialLoader) : PopupMaterialImpl() {

    init {
        // Replace the load listener with one that forwards clicks and closes
        loader.setInterstitialListener(object : InterstitialLoader.InterstitialAdListener {
            override fun onInterstitialLoaded(extras: Map<String, String>?) {
            }

            override fun onInterstitialLoadError(error: AdError?) {
            }

            override fun onInterstitialClicked() {
                onClick()
            }

            override fun onInterstitialClosed() {
                onClose()
            }
        })
    }

    override fun getMaterialType() = MaterialType.TYPE_CMS_INTERSTITIAL
    /**
     * A fixed 900000 ms; no expiry is read from the ad response.
     */
    override fun getDefaultExpireTime() = TimeUnit.MINUTES.toMillis(15)

    override fun showAsPopup() : Boolean {
        // Returns true on every call; the loader's state is not checked here.
        loader.show()
        return true
    }

    override fun destroy() {
        // Clearing the listener first stops click and close callbacks before the posted teardown
        // runs.
        loader.setInterstitialListener(null)
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                // The registry save comes before loader.destroy() and only happens for a loaded
                // HTML ad.
                if (loader.isLoaded && loader.isHTML) {
                    MaterialRegistry
                        .saveMaterial(this@InterstitialMaterial, loader.getMaterial<Any>())
                }
                loader.destroy()
            }
        })

    }
}

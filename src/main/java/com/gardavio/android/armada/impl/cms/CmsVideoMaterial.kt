/*
 * Presents an already loaded video ad view as a strip material. The constructor listens to the
 * loader only for clicks, which it forwards to onClick; load and error callbacks are ignored.
 * addStrip moves the view into a container. destroy removes the listener at once but defers
 * releasing the view and the loader to the main thread.
 */
package com.gardavio.android.armada.impl.cms

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.VideoLoader
import com.android.cms.ads.view.ad.AdView
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl
import java.util.concurrent.TimeUnit

class CmsVideoMaterial(private val cmsAdView: AdView<*>, private val videoLoader: VideoLoader) :
    StripMaterialImpl() {

    init {
        videoLoader.setVideoAdListener(object : VideoLoader.VideoAdListener {
            override fun onVideoAdError(error: AdError) {
            }

            override fun onVideoAdLoaded(view: AdView<*>, params: Map<String, String>) {
            }

            override fun onVideoClicked() {
                onClick()
            }
        })
    }

    override fun getAdView(): View {
        return cmsAdView
    }

    override fun getMaterialType(): Int = MaterialType.TYPE_CMS_VIDEO

    override fun addStrip(container: ViewGroup): Boolean {
        (cmsAdView.parent as? ViewGroup)?.removeView(cmsAdView)
        container.addView(cmsAdView)
        return true
    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun destroy() {
        videoLoader.setVideoAdListener(null)
        // Posting keeps the teardown of the view and the loader on the UI thread, whichever thread
        // calls destroy.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                cmsAdView.destroy()
                videoLoader.destroy()
            }
        })
    }

    override fun getDefaultExpireTime(): Long {
        // 15 minutes, i.e. 900000 ms.
        return TimeUnit.MINUTES.toMillis(15)
    }
}

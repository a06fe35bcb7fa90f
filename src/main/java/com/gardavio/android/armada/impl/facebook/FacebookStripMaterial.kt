/*
 * Wraps a loaded Facebook AdView as a strip material that can be placed into a host layout and
 * later torn down on the main thread.
 */
package com.gardavio.android.armada.impl.facebook

import android.view.View
import android.view.ViewGroup
import com.facebook.ads.AdView
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl

class FacebookStripMaterial(private val adView: AdView) : StripMaterialImpl() {

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_FACEBOOK_STRIP
    }

    override fun getAdView(): View? {
        return adView

    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms (30 minutes), while getValidTime gives 3 * 60 * 60 * 1000 =
     * 10,800,000 ms (3 hours).
     */
    override fun getDefaultExpireTime(): Long = 30 * 60 * 1000

    override fun getValidTime(): Long {
        return 3 * 60 * 60 * 1000
    }

    /**
     * Removing the view from any current parent first lets it move between layouts, because
     * addView throws for a view that already has a parent.
     */
    override fun addStrip(layout: ViewGroup): Boolean {
        adView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        (adView.parent as? ViewGroup)?.removeView(adView)
        layout.addView(adView)
        return true
    }

    override fun pause() {

    }

    override fun resume() {
    }

    override fun destroy() {
        // Auto-refresh stops at once. Detaching and destroying are posted to mainHandler so the
        // view changes run on the main thread, and destroy exceptions are printed rather than
        // thrown.
        adView.disableAutoRefresh()
        mainHandler.post(object : Runnable {
            override fun run() {
                val parent = adView.parent
                if (parent != null) {
                    (parent as ViewGroup).removeView(adView)
                }
                try {
                    adView.destroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        })
    }
}

/*
 * Presents a loaded AdMob banner view as a strip material. addStrip sizes the view, moves it into
 * the given container and resumes it. resume and pause pass straight to the view. destroy posts
 * the teardown to mainHandler, detaching the view and destroying its inner WebView and the view
 * itself.
 */
package com.gardavio.android.armada.impl.admob

import android.view.View
import android.view.ViewGroup

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.R
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.impl.WebViewUtils
import com.google.android.gms.ads.AdView

class AdmobStripMaterial(private val adView: AdView) : StripMaterialImpl() {

    override fun getAdView(): View {
        return adView
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_ADMOB_STRIP
    }

    override fun addStrip(adViewContainer: ViewGroup): Boolean {
        val adSize = adView.adSize
        // Height in dp times the one_dp dimension: a 50 dp banner with one_dp of 3 px becomes 150
        // px. A non-positive height, as for auto-height sizes, falls back to WRAP_CONTENT.
        val height = adSize.height
        val context = adViewContainer.context
        val oneDp = context.resources.getDimension(R.dimen.one_dp)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, if (height > 0)
                (height * oneDp).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adView.layoutParams = layoutParams
        // A view that still has a parent cannot be added again, so it is detached first.
        adView.parent?.let {
            if (it is ViewGroup) {
                it.removeView(adView)
            }
        }
        adViewContainer.addView(adView)
        // Resumes the view, which takeBanner paused before handing it over.
        adView.resume()
        onSSPShown()
        return true
    }

    override fun resume() {
        adView.resume()
    }

    override fun pause() {
        adView.pause()
    }

    override fun destroy() {
        // Posted to mainHandler so that the view removal and the teardown run on that handler's
        // thread.
        mainHandler.post {
            adView.parent?.let {
                (it as ViewGroup).removeView(adView)
            }
            // The inner WebView is destroyed before the AdView itself.
            WebViewUtils.findWebView(adView)?.run {
                WebViewUtils.destroyWebView(this)
            }
            try {
                adView.pause()
                adView.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            adView.removeAllViews()
        }
    }


}

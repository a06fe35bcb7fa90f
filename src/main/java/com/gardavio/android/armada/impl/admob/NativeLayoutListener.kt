package com.gardavio.android.armada.impl.admob

import android.view.View
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import java.lang.ref.WeakReference

/**
 * Keeps the native ad view as tall as the content it wraps, so that AdChoices placed at a bottom
 * corner sit at the content's bottom.
 */
class NativeLayoutListener(adView: UnifiedNativeAdView) : View.OnLayoutChangeListener {

    private val adViewRef = WeakReference(adView)

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val adView = adViewRef.get() ?: return
        val params = adView.layoutParams ?: return
        val height = bottom - top
        if (height > 0 && params.height != height) {
            params.height = height
            adView.post { adView.requestLayout() }
        }
    }
}

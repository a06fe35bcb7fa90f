/*
 * Wraps a loaded IronSource banner layout as a strip material. Construction takes the layout's
 * banner listener over from the loader; of its callbacks only clicks do anything, forwarded to
 * onClick on the main thread. addStrip moves the layout into a given container unless the
 * placement is capped, and destroy releases it through the SDK.
 */
package com.gardavio.android.armada.impl.ironsource

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener

internal class IronSourceBannerMaterial(private val layout: IronSourceBannerLayout, private val placement: String) : StripMaterialImpl(), BannerListener {

    override fun getAdView(): View? = layout

    override fun getMaterialType(): Int = MaterialType.TYPE_IRONSOURCE_BANNER

    /**
     * From here on, SDK banner events for this layout reach the material, not the loader.
     */
    init {
        layout.bannerListener = this
    }

    override fun destroy() {
        IronSource.destroyBanner(layout)
    }

    override fun onBannerAdLoadFailed(ironSourceError: IronSourceError?) {

    }

    override fun onBannerAdLeftApplication() {

    }

    override fun onBannerAdClicked() {
        // Posted so onClick always runs on the main thread.
        Handler(Looper.getMainLooper()).post {
            onClick()
        }
    }

    override fun onBannerAdScreenPresented() {

    }

    override fun onBannerAdScreenDismissed() {

    }

    override fun onBannerAdLoaded() {

    }

    override fun pause() {

    }

    override fun resume() {

    }

    /**
     * Returns false without touching any view when the placement is capped, true once the layout
     * is added.
     */
    override fun addStrip(container: ViewGroup): Boolean {
        if (IronSource.isBannerPlacementCapped(placement)) {
            return false
        }
        // Detach the banner from any previous container before adding it
        val parent = layout.parent
        // Android's addView throws if the view still has a parent, so the layout can be moved
        // between containers only after this removal.
        if (parent is ViewGroup) {
            parent.removeView(layout)
        }
        // Full container width, height set by the banner content.
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        container.addView(layout)
        return true
    }

}

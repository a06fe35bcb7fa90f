/*
 * Holds a loaded Unity Ads banner view for a host container and passes the manager's show and
 * click on to the material's impression and click reporting.
 */
package com.gardavio.android.armada.impl.unity

import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl

/**
 * A loaded Unity Ads banner: [UnityAdsManager] hands it the banner's show and click.
 */
class UnityBannerMaterial(private val bannerView: View, val placement: String?) : StripMaterialImpl() {

    override fun getAdView(): View = bannerView

    override fun getMaterialType(): Int = MaterialType.TYPE_UNITY_BANNER

    override fun addStrip(container: ViewGroup): Boolean {
        UnityAdsManager.instance.registerBannerListener(this)
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        // A View can have only one parent, so the line above first detaches it from any earlier
        // container.
        container.addView(bannerView)
        return true
    }

    fun notifyShown() {
        onSSPShown()
    }

    fun notifyClick() {
        onClick()
    }
}

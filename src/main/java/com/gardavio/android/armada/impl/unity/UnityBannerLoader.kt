package com.gardavio.android.armada.impl.unity

import android.content.Context
import android.view.View
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.StrLDTP

/**
 * Loads a Unity Ads banner through [UnityAdsManager] into a [UnityBannerMaterial].
 */
class UnityBannerLoader(id: Int, placement: String) : UnityBaseLoader(id, placement) {

    override fun getLoaderType(): IMaterialLoaderType = StrLDTP.unt

    override fun requestMaterial(context: Context, count: Int) {
        UnityAdsManager.instance.requestBanner(this)
    }

    fun loadBannerView(view: View) {
        onLoadSucceed(UnityBannerMaterial(view, mPlacement))
    }

    /** A banner has no pending video load to cancel. */
    override fun destroy() {
    }
}

package com.gardavio.android.armada.impl.embedded

import android.content.Context
import android.view.View
import com.flurry.android.FlurryAgent
import com.flurry.android.ads.FlurryAdNative
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl

/**
 * A Flurry native ad: its assets, and its tracking view, whose clicks and impression the ad's
 * [FlurryEmbeddedListener] hands on. Destroying it ends the session its loader started.
 */
internal class FlurryEmbeddedMaterial(private val context: Context?, private val adNative: FlurryAdNative) :
    EmbeddedMaterialImpl() {

    private fun asset(name: String): String? = adNative.getAsset(name)?.value

    override fun getIconUrl(): String? = asset("secImage")

    override fun getBannerUrl(): String? = asset("secHqImage")

    override fun getActionTitle(): String? = asset("callToAction")

    override fun getTitle(): String? = asset("headline")

    override fun getDescription(): String? = asset("summary")

    override fun getMaterialType(): Int = MaterialType.TYPE_FLURRY_EMBEDDED

    override fun registerView(context: Context, view: View): Boolean {
        adNative.setTrackingView(view)
        return true
    }

    override fun unRegisterView() {
        adNative.removeTrackingView()
    }

    override fun destroy() {
        adNative.destroy()
        FlurryAgent.onEndSession(context)
    }
}

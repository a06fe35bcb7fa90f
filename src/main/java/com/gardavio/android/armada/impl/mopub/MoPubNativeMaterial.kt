/*
 * Exposes a MoPub native ad's static assets (icon and main image URLs, call to action, title,
 * text) as an embedded material. Only a StaticNativeAd base is kept; with any other kind every
 * getter returns null and registerView and setUpExtraLogo do nothing. destroy removes the material
 * from MaterialRegistry, destroys both ad objects and clears them, so later calls fall into the
 * same null paths.
 */
package com.gardavio.android.armada.impl.mopub

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.MaterialRegistry
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeRendererHelper
import com.mopub.nativeads.StaticNativeAd

internal class MoPubNativeMaterial(private var nativeAd: NativeAd?) : EmbeddedMaterialImpl() {

    /**
     * Non-null only when the wrapped ad's base is a StaticNativeAd.
     */
    private var staticAd: StaticNativeAd? = null

    init {
        val baseNativeAd = nativeAd?.baseNativeAd
        if (baseNativeAd != null && baseNativeAd is StaticNativeAd) {
            staticAd = baseNativeAd
        }
    }

    override fun getIconUrl(): String? {
        return staticAd?.iconImageUrl
    }

    override fun getBannerUrl(): String? {
        return staticAd?.mainImageUrl
    }

    override fun getActionTitle(): String? {
        return staticAd?.callToAction
    }

    override fun getTitle(): String? {
        return staticAd?.title
    }

    override fun getDescription(): String? {
        return staticAd?.text
    }

    override fun getMaterialType(): Int = MaterialType.TYPE_MOPUB_EMBEDDED

    /**
     * Hands the view to the static ad through prepare and returns true; returns false when no
     * static ad is held.
     */
    override fun registerView(context: Context, view: View): Boolean {
        val staticAd = staticAd
        if (staticAd != null) {
            staticAd.prepare(view)
            return true
        }
        return false
    }

    override fun unRegisterView() {
    }

    /**
     * Unregisters first, then destroys the static ad before the native ad that held it, then
     * clears both references.
     */
    override fun destroy() {
        MaterialRegistry.instance.remove(this)
        staticAd?.destroy()
        nativeAd?.destroy()

        staticAd = null
        nativeAd = null
    }

    /**
     * The view must be an ImageView, or the cast throws; the privacy icon is set from the ad's
     * image and click-through URLs.
     */
    override fun setUpExtraLogo(view: View) {
        val staticAd = staticAd
        if (staticAd != null) {
            NativeRendererHelper.addPrivacyInformationIcon(
                    view as ImageView, staticAd.privacyInformationIconImageUrl, staticAd.privacyInformationIconClickThroughUrl)
        }
    }

}

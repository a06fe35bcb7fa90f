/*
 * Adapts a CMS NativeAd to EmbeddedMaterialImpl, exposing its icon, main image, text fields and
 * aspect ratio for the host to render. registerView makes the whole container clickable. A click
 * forwards first to the NativeAd's onClick and then to the material's onClick, and impressions are
 * forwarded to the NativeAd's onExposure. destroy removes the material from MaterialRegistry.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.view.View
import com.android.cms.ads.model.NativeAd
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.MaterialRegistry
import java.util.concurrent.TimeUnit

internal class CmsNativeMaterial constructor(private val nativeAd: NativeAd) : EmbeddedMaterialImpl() {

    companion object {
        fun getNativeAd(material: CmsNativeMaterial): NativeAd {
            return material.nativeAd
        }
    }

    override fun getIconUrl(): String? {
        if (nativeAd.icon != null) {
            return nativeAd.icon.url
        }
        return null
    }

    override fun getBannerUrl(): String? {
        if (nativeAd.main != null) {
            return nativeAd.main.url
        }
        return null
    }

    /**
     * The ratio is the main image's height over its width; for example, 628 high by 1200 wide
     * gives about 0.523. A missing image or a non-positive width falls back to the base class
     * value, which also avoids dividing by zero.
     */
    override fun getHeightWidthRatio(): Float {
        if (nativeAd.main != null && nativeAd.main.w > 0) {
            return nativeAd.main.h / nativeAd.main.w.toFloat()
        }
        return super.getHeightWidthRatio()
    }

    override fun getActionTitle(): String? {
        return nativeAd.cta
    }

    override fun getTitle(): String? {
        return nativeAd.title
    }

    override fun getDescription(): String? {
        return nativeAd.desc
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_CMS_NATIVE
    }

    override fun registerView(context: Context, container: View): Boolean {
        container.setOnClickListener(ClickListener())
        return true
    }

    override fun getDefaultExpireTime(): Long {
        // Default expiry is 15 minutes, which is 900,000 ms.
        return TimeUnit.MINUTES.toMillis(15)
    }

    override fun destroy() {
        MaterialRegistry.remove(this)
    }

    override fun onRecordImpression() {
        nativeAd.onExposure()
    }

    override fun unRegisterView() {}

    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            getNativeAd(this@CmsNativeMaterial).onClick()
            this@CmsNativeMaterial.onClick()
        }
    }

}

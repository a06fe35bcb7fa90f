/*
 * Adapts a loaded NativeAd to EmbeddedMaterialImpl. Text fields are read straight from the ad,
 * image URLs are pulled by reflection from each Image, and the aspect ratio comes from the cover
 * image. A single MediaViewHolder is created lazily and shared between getMedia and registerView,
 * so the MediaView registered with the SDK is the same one handed out as media. Register,
 * unregister and destroy forward to the ad and print the exceptions they catch.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.internal.api.NativeAdImageApi
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.ISSPMedia
import com.gold.miner.mania.StringFog
import java.lang.reflect.Field

class NativeAdMaterial(private val nativeAd: NativeAd) : EmbeddedMaterialImpl() {

    override fun getIconUrl(): String? {
        val image = nativeAd.adIcon
        if (image != null) {
            return getUrlFromImage(image)
        }
        return null
    }

    override fun getBannerUrl(): String? {
        val image = nativeAd.adCoverImage
        if (image != null) {
            return getUrlFromImage(image)
        }
        return null
    }

    override fun getHeightWidthRatio(): Float {
        val image = nativeAd.adCoverImage
        // Height over width of the cover image; for example, 1200x628 gives 628/1200 ≈ 0.523. A
        // missing image or a zero or negative dimension falls back to the base value.
        return if (image != null && image.width > 0 && image.height > 0) {
            image.height.toFloat() / image.width.toFloat()
        } else {
            super.getHeightWidthRatio()
        }
    }

    override fun getActionTitle(): String {
        return nativeAd.adCallToAction
    }

    override fun getTitle(): String {
        return nativeAd.getAdHeadline()
    }

    override fun getDescription(): String {
        return nativeAd.getAdBodyText()
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_FACEBOOK_EMBEDDED
    }

    /**
     * Reads the image's private field by reflection and returns its url; a missing field, a null
     * value or an access failure yields null.
     */
    private fun getUrlFromImage(image: NativeAdBase.Image): String? {
        try {
            val field: Field =
                    NativeAdBase.Image::class.java.getDeclaredField(StringFog.decrypt(""))
            field.isAccessible = true
            val imageApi: Any? = field.get(image)
            if (imageApi != null) {
                return (imageApi as NativeAdImageApi).url
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Wraps one MediaView as ISSPMedia. loadMedia does nothing because the view is handed to the
     * SDK in registerView, and recycle destroys the view.
     */
    private inner class MediaViewHolder(context: Context) : ISSPMedia {

        private val mediaView: MediaView = MediaView(context)

        fun getNativeMediaView(): MediaView {
            return mediaView
        }

        override fun supportCut(): Boolean {
            return false
        }

        override fun loadMedia() {

        }

        override fun recycle() {
            mediaView.destroy()
        }

        override fun getMediaView(): View {
            return mediaView
        }
    }


    /**
     * Created on first use by getMedia or obtainMediaView and reused after that, so both return
     * the same MediaView.
     */
    private var mediaViewHolder: MediaViewHolder? = null

    /**
     * 获取媒体视图
     */
    override fun getMedia(context: Context): ISSPMedia? {
        // The context is used only on the first call; later calls return the existing holder
        // whatever context is passed.
        if (mediaViewHolder == null) {
            mediaViewHolder = MediaViewHolder(context)
        }
        return mediaViewHolder
    }

    private fun obtainMediaView(context: Context): MediaView {
        return if (mediaViewHolder == null) {
            val media = MediaViewHolder(context)
            this.mediaViewHolder = media
            media.getNativeMediaView()
        } else mediaViewHolder!!.getNativeMediaView()
    }

    /**
     * 注册绑定交互视图
     */
    override fun registerView(context: Context, nativeView: View): Boolean {
        try {
            // Returns false instead of throwing if the SDK raises a NullPointerException.
            nativeAd.registerViewForInteraction(nativeView, obtainMediaView(context))
            return true
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return false
    }

    override fun registerView(context: Context, nativeView: View, clicks: List<View>): Boolean {
        // An empty click list returns false without registering anything.
        if (clicks.isNotEmpty()) {
            try {
                nativeAd.registerViewForInteraction(nativeView, obtainMediaView(context), clicks)
                return true
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * 取消绑定交互视图
     */
    override fun unRegisterView() {
        try {
            // Any exception is printed and swallowed.
            nativeAd.unregisterView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 销毁，完全结束
     */
    override fun destroy() {
        try {
            // Only the ad is destroyed here; the shared MediaView is released through the holder's
            // recycle.
            nativeAd.destroy()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun setUpExtraLogo(destinationView: View) {
        val url = nativeAd.adChoicesLinkUrl
        val context = ArmadaInitializer.hostContext
        // The listener is set only when the URL is non-empty and a host context is available;
        // otherwise the view's click handling is left as it was.
        if (!TextUtils.isEmpty(url) && context != null) {
            destinationView.setOnClickListener(AdChoicesClickListener(url, context))
        }
    }

}

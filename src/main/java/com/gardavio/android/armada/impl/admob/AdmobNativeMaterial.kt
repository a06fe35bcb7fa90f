/*
 * Adapts a loaded UnifiedNativeAd to the host's embedded material interface. The text and image
 * getters read straight from the ad and return null once destroy has cleared it. getMedia hands
 * out a MediaView tagged with the shared mediaViewTag. wrapMaterialView later finds that view by
 * its tag inside the host's layout, wraps the layout in a UnifiedNativeAdView and binds the ad to
 * it. destroy releases the ad and, on the main thread, the media view's WebView.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.ISSPMedia
import com.gardavio.android.armada.impl.MaterialRegistry
import com.gardavio.android.armada.impl.WebViewUtils
import com.gold.miner.mania.StringFog
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import java.lang.ref.WeakReference

class AdmobNativeMaterial(
    private var nativeAd: UnifiedNativeAd?,
    private val adChoicesPlacement: Int
) : EmbeddedMaterialImpl() {
    private var mediaViewRef: WeakReference<MediaView>? = null

    override fun getIconUrl(): String? = nativeAd?.icon?.uri?.toString()

    /**
     * Only the first image is used. An empty or null image list gives null.
     */
    override fun getBannerUrl(): String? {
        nativeAd?.images?.let {
            if (it.size > 0) return it[0].uri?.toString()
        }
        return null
    }

    override fun getActionTitle(): String? = nativeAd?.callToAction

    override fun getTitle(): String? = nativeAd?.headline

    override fun getDescription(): String? = nativeAd?.body

    override fun getMaterialType(): Int = MaterialType.TYPE_ADMOB_EMBEDDED

    override fun wrapMaterialView(
        contentView: View, titleView: View?, iconView: View?,
        banner: View?, descriptionView: View?, actionsView: View?
    ): View? {
        try {
            val view = UnifiedNativeAdView(contentView.context)
            view.addView(contentView)
            // Found only if the host placed the view from getMedia inside contentView. Otherwise
            // no media view is bound and nothing is kept for cleanup.
            val mediaView = contentView.findViewWithTag<View>(mediaViewTag) as? MediaView
            mediaView?.let {
                view.mediaView = it
                mediaViewRef = WeakReference(it)
            }
            view.headlineView = titleView
            view.iconView = iconView
            view.callToActionView = actionsView
            view.bodyView = descriptionView

            // Bound after the asset views are assigned, so the ad view knows which children belong
            // to which asset.
            nativeAd?.let {
                view.setNativeAd(it)
            }
            // If contentView has layout params, the wrapper takes its width and height. If not,
            // contentView itself is given MATCH_PARENT in both directions.
            contentView.layoutParams?.let {
                view.layoutParams = ViewGroup.LayoutParams(it.width, it.height)
            } ?: let {
                contentView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

            if (adChoicesPlacement == NativeAdOptions.ADCHOICES_BOTTOM_LEFT || adChoicesPlacement == NativeAdOptions.ADCHOICES_BOTTOM_RIGHT) {
                contentView.addOnLayoutChangeListener(NativeLayoutListener(view))
            }
            return view
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns true without further work, because the ad is bound to its view in wrapMaterialView
     * through setNativeAd.
     */
    override fun registerView(context: Context, wrapAdView: View): Boolean {
        return true
    }

    override fun registerView(context: Context, wrapAdView: View, clickViews: List<View>): Boolean {
        return true
    }

    override fun getMedia(context: Context): ISSPMedia {
        return MediaViewWrapper(context)
    }

    override fun unRegisterView() {}

    override fun destroy() {
        MaterialRegistry.remove(this)
        nativeAd?.destroy()
        nativeAd = null
        // release the media view's WebView and children on the main thread
        Handler(Looper.getMainLooper()).post {
            mediaViewRef?.get()?.let { mediaView ->
                WebViewUtils.findWebView(mediaView)?.let { WebViewUtils.destroyWebView(it) }
                mediaViewRef?.get()?.removeAllViews()
                mediaViewRef = null
            }
        }
    }

    private class MediaViewWrapper(context: Context) : ISSPMedia {
        private val mediaView = MediaView(context).apply {
            tag = mediaViewTag
        }

        override fun getMediaView(): View = mediaView

        override fun supportCut(): Boolean = false

        override fun loadMedia() {
        }

        override fun recycle() {
        }
    }

    companion object MaterialCompanion {
        /**
         * Shared by MediaViewWrapper and wrapMaterialView, so the tag lookup finds the view that
         * getMedia created.
         */
        private var mediaViewTag: String = StringFog.decrypt("")
    }
}

/*
 * Builds album-style media for an embedded material as one frame holding two image views of the
 * banner. The back view is cropped to fill the frame and the front view is fitted whole. loadMedia
 * fills both views from the material's banner url, and recycle clears their bitmaps.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.gardavio.android.armada.cache.ImageTargetRegistry
import com.gardavio.android.armada.impl.ISSPMedia

/**
 * Album-style media: the banner shown whole (fit centre) over a blurred, cropped copy of itself
 * that fills the rest of the frame.
 */
class AlbumMedia(context: Context, private val material: EmbeddedMaterialAd) : ISSPMedia {

    private val frame = FrameLayout(context)
    private val backgroundView = ImageView(context)
    private val bannerView = ImageView(context)

    init {
        backgroundView.scaleType = ImageView.ScaleType.CENTER_CROP
        bannerView.scaleType = ImageView.ScaleType.FIT_CENTER
        val params = ViewGroup.LayoutParams.MATCH_PARENT
        // The views are added in this order, so the fitted banner draws above the cropped
        // background.
        frame.addView(backgroundView, FrameLayout.LayoutParams(params, params))
        frame.addView(bannerView, FrameLayout.LayoutParams(params, params))
    }

    override fun getMediaView(): View? {
        return frame
    }

    override fun loadMedia() {
        val url = material.bannerUrl
        // A null or empty banner url loads nothing, and both views stay blank.
        if (!url.isNullOrEmpty()) {
            // The background is registered for the url through the image target registry, while
            // the front view is loaded by the material itself.
            ImageTargetRegistry.registerDefault(material, backgroundView, url)
            material.loadBanner(bannerView)
        }
    }

    override fun supportCut(): Boolean {
        return false
    }

    override fun recycle() {
        backgroundView.setImageBitmap(null)
        bannerView.setImageBitmap(null)
    }
}

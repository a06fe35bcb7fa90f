/*
 * Hosts one embedded material's media inside a frame and clips its drawing to a rounded rectangle
 * whose rounded corners can be chosen one by one. setEmbeddedMaterial first frees the previous
 * media, then takes the material's height / width ratio and adds the media view it creates. The
 * media style and fit type in effect at that moment decide which media is built and how tall the
 * view measures.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialMediaView
import com.gardavio.android.armada.api.MediaStyle
import com.gardavio.android.armada.impl.ISSPMedia

/**
 * The SDK's media view: shows an embedded material's media (the network's own, else its banner or
 * an album of it), clipped to the chosen rounded corners.
 * Fit type [FIT_RATIO] sizes the view to the material's height / width ratio; any other fills the
 * space the layout gives it.
 */
class ArmadaMdView(context: Context) : FrameLayout(context), IMaterialMediaView {

    private var fitType = FIT_RATIO
    private var mediaStyle = MediaStyle.MEDIA_STYLE_ORIGINAL
    private var radius = 0f
    /**
     * Corner flags in clockwise order from the top left (left top, right top, right bottom, left
     * bottom), the order in which addRoundRect reads radius pairs.
     */
    private val corners = BooleanArray(4)
    private val clipPath = Path()
    private val clipRect = RectF()
    private var media: ISSPMedia? = null
    private var heightWidthRatio = 0f

    init {
        setWillNotDraw(false)
    }

    override fun getView(): View = this

    override fun setFitType(fitType: Int) {
        this.fitType = fitType
        requestLayout()
    }

    override fun setCorners(radius: Float, leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        this.radius = radius
        corners[0] = leftTop
        corners[1] = rightTop
        // The bottom corners are stored in swapped order compared with the parameters, to keep the
        // clockwise order.
        corners[2] = rightBottom
        corners[3] = leftBottom
        invalidate()
    }

    override fun setMediaStyle(mediaStyle: Int) {
        // No relayout or rebind happens here, so a new style is used only by the next
        // setEmbeddedMaterial.
        this.mediaStyle = mediaStyle
    }

    override fun setEmbeddedMaterial(material: IEmbeddedMaterial) {
        // Frees the old media and removes its views even when the new material turns out to be of
        // no known kind, in which case the view stays empty.
        recycle()
        val ad = when (material) {
            is EmbeddedMaterialAd -> material
            is MaterialWrapper -> material.getEmbeddedMaterial()
            else -> return
        }
        // The ratio is kept even when no media can be created, so the empty view still measures to
        // the material's shape.
        heightWidthRatio = ad.heightWidthRatio
        val created = ad.createMedia(context, mediaStyle) ?: return
        val mediaView = created.getMediaView() ?: return
        (mediaView.parent as? ViewGroup)?.removeView(mediaView)
        addView(mediaView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        media = created
        created.loadMedia()
        requestLayout()
    }

    override fun recycle() {
        media?.recycle()
        media = null
        removeAllViews()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // For example, a width of 1080 with a ratio of 0.5 gives an exact height of 540. An
        // unspecified width, a zero width or an unknown ratio leaves the parent's height spec
        // unchanged.
        if (fitType == FIT_RATIO && heightWidthRatio > 0f && width > 0
            && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            val height = Math.round(width * heightWidthRatio)
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // With no radius or no rounded corner, nothing is clipped.
        if (radius <= 0f || corners.none { it }) {
            super.dispatchDraw(canvas)
            return
        }
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
        // Eight floats, an x and a y radius for each corner in stored order, and 0 for a square
        // corner.
        val radii = FloatArray(8)
        for (i in 0 until 4) {
            val r = if (corners[i]) radius else 0f
            radii[i * 2] = r
            radii[i * 2 + 1] = r
        }
        clipPath.reset()
        clipPath.addRoundRect(clipRect, radii, Path.Direction.CW)
        // Saving and restoring around the clip keeps it from applying to anything drawn after the
        // children.
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }

    companion object {
        /** Height follows the material's height / width ratio. */
        const val FIT_RATIO = 1
    }
}

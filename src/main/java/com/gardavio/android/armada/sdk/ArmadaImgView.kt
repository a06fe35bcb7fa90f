/*
 * ArmadaImgView is an ImageView that draws a white rounded placeholder with pulsing coloured dots
 * while loading. When it is given a bitmap, it can mask that bitmap to rounded corners and leave
 * chosen corners square. Corner settings come from XML attributes or setCorners and must be set
 * before setImageBitmap, because masking happens only there. setImageBitmap ends loading, picks
 * the scale type, keeps the shown bitmap for imageBitmap and notifies the listener. stopLoading
 * ends the placeholder without a bitmap.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialImageView
import com.gardavio.android.armada.api.ImageBitmapChangeListener
import com.gold.miner.mania.StringFog

class ArmadaImgView : ImageView, IMaterialImageView {

    /* The corner radius */
    private var cornerRadius: Float = 0.toFloat()
    /* Whether this image is in loading */
    private var loading: Boolean = true
    /**
     * Holds the bitmap actually shown, which is the rounded copy when masking succeeded, not the
     * caller's original.
     */
    private var bitmap: Bitmap? = null
    /* Whether need round the corner on the left top */
    private var cornerOnLeftTop = true
    /* Whether need round the corner on the right top */
    private var cornerOnRightTop = true
    /* Whether need round the corner on the left bottom */
    private var cornerOnLeftBottom = true
    /* Whether need round the corner on the right bottom */
    private var cornerOnRightBottom = true

    /**
     * Applied to bitmaps that are not taller than wide; set through setFinalScaleType and kept
     * apart from ImageView's own scale type.
     */
    private var scaleType: ScaleType? = ScaleType.FIT_XY
    /* Wrapped view */
    override val view: ImageView?
        get() = this

    /**
     * Paint and rect are reused on every placeholder frame in onDraw.
     */
    private val paint = Paint()
    private val rect = RectF()
    /**
     * Zero means the dot animation has not started; the first loading frame sets it.
     */
    private var startTime: Long = 0
    // the bitmap change listener
    private var bitmapChangeListener: ImageBitmapChangeListener? = null

    private fun getComputeScale(bMWidth: Int, bMHeight: Int, width: Int, height: Int): Float {
        var s: Float
        var s2: Float

        if (width > 0 && height > 0) {
            if (bMWidth > 0 && bMHeight > 0) {
                s = bMWidth.toFloat() / width.toFloat()
                s2 = bMHeight.toFloat() / height.toFloat()

                if (s < 1.0f && s2 < 1.0f) {
                    if (s <= s2) {
                        s = s2
                    }
                } else {
                    s = 1.0f
                }
            } else if (bMWidth > 0) {
                s2 = bMWidth.toFloat()
                s = width.toFloat()
                s = s2 / s
            } else if (bMHeight > 0) {
                s2 = bMHeight.toFloat()
                s = height.toFloat()
                s = s2 / s
            } else {
                s = 1.0f
            }
        } else {
            s = 1.0f
        }

        return if (s > 1.0f) 1.0f else s
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        readAttributes(context, attrs)
    }

    /**
     * Defaults when attributes are absent: radius 0, so no masking, and all four corners rounded;
     * the typed array is recycled after reading.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.ArmadaImgView
        )


        cornerRadius = a.getDimension(R.styleable.ArmadaImgView_fluytCornerRadius, 0f)
        cornerOnLeftTop = a.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnLeftTop, true)
        cornerOnRightTop = a.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnRightTop, true)
        cornerOnLeftBottom = a.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnLeftBottom, true)
        cornerOnRightBottom = a.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnRightBottom, true)
        a.recycle()
    }

    override fun setImageBitmap(b: Bitmap?) {
        var tempBm:Bitmap? = b
        loading = false
        // A recycled bitmap returns early: loading is already cleared, but the previous image,
        // scale type and listener are left untouched.
        if (tempBm != null && tempBm.isRecycled) {
            return
        }
        if (tempBm != null && tempBm.height > 0 && tempBm.width > 0) {
            // Masking runs only for a non-empty bitmap with a positive radius.
            if (this.cornerRadius > 0) {
                val width = tempBm.width
                val height = tempBm.height
                val paint = Paint()
                paint.isAntiAlias = true

                try {
                    // The output is drawn as a mask first (a rounded rect, plus squares for
                    // corners that stay square), then the source is drawn over it in SRC_IN mode
                    // so only the masked pixels are kept.
                    val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
                    if (output != null) {
                        val canvas = Canvas(output)
                        // Draw round corner
                        canvas.drawRoundRect(
                            RectF(0f, 0f, width.toFloat(), height.toFloat()),
                            cornerRadius,
                            cornerRadius,
                            paint
                        )
                        // Make the corner without round
                        if (!cornerOnLeftTop) {
                            canvas.drawRect(
                                Rect(0, 0, cornerRadius.toInt(), cornerRadius.toInt()),
                                paint
                            )
                        }
                        // Each square-corner patch is a radius-sized square at that corner; for
                        // width 200 and radius 20, the right-top patch spans x 180 to 200 and y 0
                        // to 20.
                        if (!cornerOnRightTop) {
                            canvas.drawRect(
                                Rect(
                                    (width - cornerRadius).toInt(),
                                    0,
                                    width,
                                    cornerRadius.toInt()
                                ),
                                paint
                            )
                        }
                        if (!cornerOnLeftBottom) {
                            canvas.drawRect(
                                Rect(
                                    0,
                                    (height - cornerRadius).toInt(),
                                    cornerRadius.toInt(),
                                    height
                                ),
                                paint
                            )
                        }
                        if (!cornerOnRightBottom) {
                            canvas.drawRect(
                                Rect(
                                    (width - cornerRadius).toInt(),
                                    (height - cornerRadius).toInt(),
                                    width,
                                    height
                                ),
                                paint
                            )
                        }

                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                        canvas.drawBitmap(tempBm, 0f, 0f, paint)
                        tempBm = output
                    }
                } catch (error: OutOfMemoryError) {
                    // Keep the original bitmap
                } catch (e: RuntimeException) {
                    // On an out-of-memory or runtime error, tempBm is still the original, which is
                    // then shown without rounding.
                    e.printStackTrace()
                }

            }
        }

        // Bitmaps taller than wide use CENTER_INSIDE; a 100x300 bitmap does, while 300x300,
        // 300x100 or a null bitmap use scaleType.
        if (tempBm != null && tempBm.height > 0 && tempBm.width > 0 && tempBm.height > tempBm.width) {
            super.setScaleType(ScaleType.CENTER_INSIDE)
        } else {
            super.setScaleType(this.scaleType)
        }
        super.setImageBitmap(tempBm)
        this.bitmap = tempBm
        // The listener fires after the bitmap is stored, including when a null bitmap was set.
        bitmapChangeListener?.onImageBitmapSet()
    }

    override val imageBitmap: Bitmap?
        get() = this.bitmap

    override fun setImageBitmapChangeListener(listener: ImageBitmapChangeListener) {
        this.bitmapChangeListener = listener
    }

    /**
     * postInvalidate allows calls from any thread; the next draw skips the placeholder.
     */
    override fun stopLoading() {
        loading = false
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        try {
            // Failures in the parent's drawing are swallowed, so the placeholder still draws.
            super.onDraw(canvas)
        } catch (e: Exception) {
            // Ignore failures of the parent drawing
        }

        if (loading && visibility == View.VISIBLE) {
            // Draw background
            val width = measuredWidth.toFloat()
            val height = measuredHeight.toFloat()
            paint.color = Color.WHITE
            rect.set(0f, 0f, width, height)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)

            val PAD = 3f
            // With 4 colours and PAD 3, d is width/15, and dot i is centred at (i+1)*3*d, so at
            // 3d, 6d, 9d and 12d. Each radius is |d·sin(2πt + iπ/4)|, so it peaks at d, repeats
            // every 1000 ms, and each dot lags the last by a quarter of π.
            val d = width / (dotColors.size * PAD + PAD)

            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
            }
            val t = (System.currentTimeMillis() - startTime).toFloat() / animDuration
            for (i in dotColors.indices) {
                paint.color = dotColors[i]
                canvas.drawCircle(
                        (i + 1) * PAD * d, (height / 2).toFloat(),
                        Math.abs(d * Math.sin(2 * t * Math.PI + i * Math.PI / 4L)).toFloat(),
                        paint
                )
            }
            // Schedules the next frame, so the animation keeps running for as long as the view is
            // loading and visible.
            invalidate()
        }
    }

    /**
     * Changes only the radius; it affects the placeholder and later bitmaps, not one that is
     * already masked.
     */
    override fun setCorners(radius: Float) {
        this.cornerRadius = radius
    }

    override fun setCorners(
        radius: Float,
        leftTop: Boolean,
        rightTop: Boolean,
        leftBottom: Boolean,
        rightBottom: Boolean
    ) {
        this.cornerRadius = radius
        this.cornerOnLeftTop = leftTop
        this.cornerOnRightTop = rightTop
        this.cornerOnLeftBottom = leftBottom
        this.cornerOnRightBottom = rightBottom
    }

    /**
     * Takes effect at the next setImageBitmap, and bitmaps taller than wide still get
     * CENTER_INSIDE.
     */
    fun setFinalScaleType(scaleType: ScaleType) {
        this.scaleType = scaleType
    }

    companion object {

        /**
         * Milliseconds that make up one unit of t in onDraw.
         */
        private var animDuration = 2000L

        // The color pool
        private val dotColors: IntArray = intArrayOf(
                Color.parseColor(StringFog.decrypt("")),
                Color.parseColor(StringFog.decrypt("")),
                Color.parseColor(StringFog.decrypt("")),
                Color.parseColor(StringFog.decrypt(""))
        )
    }
}

/*
 * Shows a three-dot loading animation while no bitmap is set and animation is wanted. onDraw picks
 * the highlighted dot from the time since the animation began and schedules another draw, so the
 * loop runs until setImageBitmap gets a non-null bitmap or setNeedAnimation(false) is called.
 * findCachedView memoizes findViewById by id until clearCache.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.gardavio.android.armada.R

/**
 * Custom view.
 * Draw loading animation.
 * Call [setNeedAnimation] tell to draw animation or not.
 */
class ArmadaLoadingView: ImageView {

    companion object {
        /**
         * Shared by all instances: each dot stays highlighted this long.
         */
        private var frameIntervalMs = 500L
    }

    private val paint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private var needAnimation = true
    private var hasImage = false
    private var startTime = 0L
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setNeedAnimation(need: Boolean) {
        this.needAnimation = need
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        hasImage = bm != null
    }

    override fun onDraw(canvas: Canvas) {
        try {
            if (!hasImage && needAnimation) {

                canvas.drawColor(0xffededed.toInt())

                if (startTime == 0L) {
                    startTime = System.currentTimeMillis()
                }

                val now = System.currentTimeMillis()
                // E.g. 1200 ms elapsed gives 1200 / 500 = 2, so the third dot lights; the index
                // cycles 0, 1, 2.
                val idx = (((now - startTime) / frameIntervalMs) % 3).toInt()

                val x = (width / 2).toFloat()
                val y = (height / 2).toFloat()

                val size = resources.getDimension(R.dimen.ad_progress_size)

                for (i in 0..2) {
                    if (idx == i) {
                        paint.color = 0xffffffff.toInt()
                    } else {
                        paint.color = 0xffc6c6c6.toInt()
                    }
                    // Centres fall at x - 2*size, x and x + 2*size with radius size / 2, leaving a
                    // gap of one size between dots.
                    canvas.drawCircle(x + size * 2 * (i - 1), y, size / 2, paint)
                }

                // Redrawing every 100 ms moves the highlight about every fifth frame.
                postInvalidateDelayed(100L)
            } else {
                // Resetting makes a restarted animation begin again from the first dot.
                startTime = 0L
            }
            super.onDraw(canvas)
        } catch (e: Exception) {
            // Drawing errors, such as a missing dimension resource, are printed and swallowed.
            e.printStackTrace()
        }
    }

    fun findCachedView(res: Int): View? {
        if (viewCache == null) viewCache = HashMap<Int, View?>()
        var view = viewCache!![res]
        // A cached null is looked up again on the next call.
        if (view == null) {
            view = this.findViewById<View>(res)
            viewCache!![res] = view
        }
        return view
    }

    fun clearCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

}

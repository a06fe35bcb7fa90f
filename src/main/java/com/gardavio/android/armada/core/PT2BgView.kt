/*
 * Paints a solid background and a filled circle whose radius is half the view height, centred
 * horizontally and pushed down so only its upper part shows as a dome.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class PT2BgView: View {

    private val paint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // draw background
        canvas.drawColor(0xff161d3b.toInt())

        // draw circle
        val x = (width / 2).toFloat()
        val radius = (height / 2).toFloat()
        // For a height of 200: radius 100 and centre y 187, so the top edge sits at 87 and the
        // rest is clipped below the view.
        val y = (height / 2) + radius * 0.87f

        paint.color = 0xffffffff.toInt()
        canvas.drawCircle(x, y, radius, paint)
    }

    fun findCachedView(res: Int): View? {
        // Caches findViewById results by id until clearCache empties the map.
        if (viewCache == null) viewCache = HashMap<Int, View?>()
        var view = viewCache!![res]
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

/*
 * Checks PT2BgView's cache of found views and its drawing. A lookup result stays cached until
 * clearCache. Drawn onto a 100 by 100 bitmap, the view paints a fixed background colour with white
 * near the bottom centre.
 */
package com.gardavio.android.armada.core

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class PT2BgViewTest {
    @Test
    fun cachesFoundViewsUntilCleared() {
        val view = PT2BgView(RuntimeEnvironment.getApplication()).apply { id = 5 }
        // A view finds itself through its own id.
        assertSame(view, view.findCachedView(5))
        view.id = 6
        // The old id still finds the view after the id changes, which shows the result came from
        // the cache and not from a new search.
        assertSame(view, view.findCachedView(5))
        view.clearCache()
        assertNull(view.findCachedView(5))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun drawsDarkBackgroundWithAWhiteCircleBelowTheMiddle() {
        val view = PT2BgView(RuntimeEnvironment.getApplication())
        view.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A pixel near the corner shows the plain background; (50, 95) lies below the middle,
        // inside the white circle.
        assertEquals(0xff161d3b.toInt(), bitmap.getPixel(2, 2))
        assertEquals(0xffffffff.toInt(), bitmap.getPixel(50, 95))
    }
}

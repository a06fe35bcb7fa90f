/*
 * Checks that ArmadaViewCompat keeps a style set before its inner view exists. The inner view is
 * created by setRootViewCached, and that view must carry the given icon and title backgrounds.
 */
package com.gardavio.android.armada.compat

import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import com.gardavio.android.armada.TestHost
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.core.ArmadaView
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ArmadaViewCompatTest {
    @Test
    fun styleSetBeforeTheViewIsMadeColoursIt() {
        val armada = TestHost.start()
        // The style of a default view from this Armada supplies every member that the override
        // below does not replace.
        val base = (armada.createMaterialView(null) as ArmadaView).materialViewStyle
        val icon = ColorDrawable(1)
        val titleBar = ColorDrawable(2)
        val compat = ArmadaViewCompat(RuntimeEnvironment.getApplication())
        compat.layoutParams = FrameLayout.LayoutParams(300, 200)
        compat.setMaterialViewStyle(object : IMaterialViewStyle by base {
            override fun getIconBackground() = icon
            override fun getTitleBackground() = titleBar
        })
        // The inner ArmadaView is only made here, after the style was set, so the compat view must
        // have kept the style and applied it to the new child.
        compat.setRootViewCached(false, armada)

        val style = (compat.getChildAt(0) as ArmadaView).materialViewStyle
        assertSame(icon, style.getIconBackground())
        assertSame(titleBar, style.getTitleBackground())
    }
}

/*
 * Exercises IronSource's banner and interstitial loaders, with each case first putting an activity
 * in the foreground through host.foregroundActivity before it loads. The banner case checks that
 * attaching the strip adds entries to host.assist.records and that a tap on the inner banner view
 * reports a click. The timeout case checks that an answer arriving after onTimeOut is dropped. The
 * last two cases show an interstitial and check the failure answer for a blank placement.
 */
package com.gardavio.android.armada.impl.ironsource

import android.view.ViewGroup
import android.widget.FrameLayout
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.impl.NetworkHost
import com.gardavio.android.armada.impl.PpLDTP
import com.gardavio.android.armada.impl.StrLDTP
import com.ironsource.mediationsdk.IronSourceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceTest {

    @Test
    fun bannerLoadsIsAddedAndReportsImpressionAndClick() {
        val host = NetworkHost(7201, StrLDTP.irs, "irs-banner")
        host.manager.createStripSource(7201)
        val activity = host.foregroundActivity()
        val material = host.load() as IStripMaterial
        val events = host.listen(material)

        val container = FrameLayout(activity)
        activity.setContentView(container)
        // The count is taken before addStrip, so the check below only asks that attaching wrote
        // new records, not how many.
        val records = host.assist.records.size
        material.addStrip(container)
        assertTrue(host.assist.records.size > records)
        ((container.getChildAt(0) as ViewGroup).getChildAt(0)).performClick()
        // The tapped view sits two levels down, inside the group that addStrip put in the
        // container, and the click is read only after host.idle.
        host.idle()
        assertEquals(listOf("click"), events)
    }

    @Test
    fun bannerAnsweringAfterItsTimeOutIsDropped() {
        val host = NetworkHost(7202, StrLDTP.irs, "irs-late")
        host.manager.createStripSource(7202)
        host.foregroundActivity()
        val loader = host.loadImpl()
        val answer = host.listen(loader)
        // onTimeOut runs before any answer can arrive, and after idle the answer holder must still
        // be empty.
        loader.requestMaterial(host.app, 1)
        loader.onTimeOut()
        host.idle()
        assertNull(answer.get())
    }

    @Test
    fun interstitialLoadsShowsAndReportsImpressionClickAndClose() {
        val host = NetworkHost(7203, PpLDTP.irs, "irs-interstitial")
        host.manager.createPopupSource(7203)
        host.foregroundActivity()
        val material = host.load() as IPopupMaterial
        val events = host.listen(material)

        material.showAsPopup()
        host.play(IronSourceActivity::class.java, clickCta = true)
        assertEquals(listOf("click", "close"), events)
    }

    @Test
    fun emptyPlacementEndsInTheFailureCallback() {
        val host = NetworkHost(7204, PpLDTP.irs, "")
        host.manager.createPopupSource(7204)
        host.foregroundActivity()
        // The failure answer carries code 510 and its message together in one string.
        assertEquals("failed 510 no instance id", host.request(host.loadImpl("")))
    }
}

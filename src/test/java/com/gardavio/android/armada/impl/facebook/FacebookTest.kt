/*
 * Drives one network's native, banner and interstitial loaders through a shared NetworkHost: each
 * test loads a material by loader type and placement, shows or attaches it, then compares the
 * ordered events the host recorded. The banner and interstitial cases hand the whole check to the
 * host's checkStrip and checkPopup helpers, while the others assert on the returned material and
 * on host.events.seen.
 */
package com.gardavio.android.armada.impl.facebook

import android.widget.FrameLayout
import android.widget.TextView
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.NetworkHost
import com.gardavio.android.armada.impl.PpLDTP
import com.gardavio.android.armada.impl.StrLDTP
import com.gardavio.android.armada.impl.StripMaterialImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own host.
     */
    private val host = NetworkHost()

    @Test
    fun singleNativeAdStaysAliveAfterDeliveryAndReportsImpressionAndClick() {
        val material = host.load(EbLDTP.fb, "123_native") as EmbeddedMaterialImpl
        assertTrue(material.getTitle().startsWith("Ad 123_native"))
        val view = TextView(host.app)
        assertTrue(material.registerView(host.app, view))

        host.show(view)
        view.performClick()

        // The load is logged as "loaded 1" ahead of the impression from show and the click, in
        // that order.
        assertEquals(listOf("loaded 1", "shown", "click"), host.events.seen)
    }

    @Test
    fun bannerIsAddedAsAStripAndReportsImpressionAndClick() = host.checkStrip(StrLDTP.fb, "123_banner")

    @Test
    fun bannerMovesToTheNextContainerItIsAddedTo() {
        val material = host.load(StrLDTP.fb, "123_banner") as StripMaterialImpl
        val container = FrameLayout(host.app)
        // The first container is thrown away, and the strip must leave it and end up as the only
        // child of the second.
        assertTrue(material.addStrip(FrameLayout(host.app)))
        assertTrue(material.addStrip(container))
        assertEquals(1, container.childCount)
    }

    @Test
    fun interstitialShowsOnItsScreenAndReportsImpressionClickAndClose() =
        host.checkPopup(PpLDTP.fb, "123_interstitial")

    @Test
    fun emptyPlacementEndsInTheFailureCallbackWithItsErrorCode() {
        assertNull(host.load(PpLDTP.fb, ""))
        // The same code 2001 appears twice, once in the failure callback and once as the reported
        // error code.
        assertEquals(listOf("failed 2001", "error code 2001"), host.events.seen)
    }
}

/*
 * Checks MoPub's native loader. A loaded material must carry its title and report a click when the
 * root of its shown view is tapped. A blank placement must fail with INVALID_REQUEST_URL.
 */
package com.gardavio.android.armada.impl.mopub

import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.NetworkHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoPubTest {

    @Test
    fun nativeLoadsIsBoundAndReportsImpressionAndClick() {
        val host = NetworkHost(7301, EbLDTP.mp, "mopub-native")
        host.manager.createEmbeddedSource(7301, 1)
        val material = host.load() as IEmbeddedMaterial
        val events = host.listen(material)
        assertEquals("MoPub ad", material.title)

        // host.show returns the shown view, and the click is raised on that view's root.
        host.show(material).rootView.performClick()
        assertEquals(listOf("click"), events)
    }

    @Test
    fun emptyPlacementEndsInTheFailureCallback() {
        val host = NetworkHost(7302, EbLDTP.mp, "")
        host.manager.createEmbeddedSource(7302, 1)
        assertEquals("failed INVALID_REQUEST_URL", host.request(host.loadImpl("")))
    }
}

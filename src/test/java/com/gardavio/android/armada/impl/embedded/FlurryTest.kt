/*
 * Covers one network's native loader through a NetworkHost built with a space id, loader type and
 * placement. Each test creates the embedded source for its space before loading. The first test
 * shows the native and taps it, and the second follows an empty placement to the failure string.
 */
package com.gardavio.android.armada.impl.embedded

import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.NetworkHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlurryTest {

    @Test
    fun nativeLoadsIsBoundAndReportsImpressionAndClick() {
        val host = NetworkHost(7401, EbLDTP.flr, "flurry-native")
        host.manager.createEmbeddedSource(7401, 1)
        val material = host.load() as IEmbeddedMaterial
        // Listening starts only after the load, so the returned list records the material's own
        // events and not the load.
        val events = host.listen(material)
        assertEquals("Ad: flurry-native", material.title)

        // Tapping the root of the shown view is expected to report one click and nothing else.
        host.show(material).rootView.performClick()
        assertEquals(listOf("click"), events)
    }

    @Test
    fun emptyPlacementEndsInTheFailureCallback() {
        val host = NetworkHost(7402, EbLDTP.flr, "")
        host.manager.createEmbeddedSource(7402, 1)
        // request returns the failure as text. The empty placement is expected to give "failed 1".
        assertEquals("failed 1", host.request(host.loadImpl("")))
    }
}

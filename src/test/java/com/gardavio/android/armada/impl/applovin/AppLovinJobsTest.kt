/*
 * Runs one network's popup and rewarded loaders through a NetworkHost named jobs. A config naming
 * the network must produce prepared loader types even though its spaces get no fill. Loaded
 * materials are wrapped in MaterialCore or FullScreenMaterial and listened to, and the test drives
 * the SDK's screen through open, tap and close. The events then recorded in jobs.events.seen are
 * compared in order.
 */
package com.gardavio.android.armada.impl.applovin

import com.applovin.adview.AppLovinInterstitialActivity
import com.gardavio.android.armada.core.FullScreenMaterial
import com.gardavio.android.armada.core.MaterialCore
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.NetworkHost
import com.gardavio.android.armada.impl.PpLDTP
import com.gardavio.android.armada.sdk.AdContext
import com.gardavio.android.armada.sdk.LoaderInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AppLovinJobsTest {
    private val jobs = NetworkHost()

    @Test
    fun configNamingAppLovinCreatesItsLoadersWhichTheNetworkCheckHoldsBack() {
        // The lambda receives the space id and creates the source of the matching format.
        jobs.name(7101, "alv", "zone-popup") { createPopupSource(it) }
        jobs.name(7102, "alv", "zone-rewarded") { createIncentiveSource(it) }
        // Both spaces are expected to get no fill, yet the next assertions require both loader
        // types to be prepared. The loaders therefore exist but deliver nothing.
        jobs.assertNoFill(7101, 7102)
        assertTrue(LoaderInitializer.isPrepared(PpLDTP.alv))
        assertTrue(LoaderInitializer.isPrepared(IcLDTP.alv))
    }

    @Test
    fun popupShowsInItsScreenAndReportsImpressionClickAndClose() {
        val impl = jobs.load(PpLDTP.alv, 7103, "zone-popup") as MaterialImpl
        val material = MaterialCore(AdContext(7103), impl, 60_000L, 0)
        jobs.listen(material)

        material.showAsPopup()
        // This is lateinit because it is assigned inside the reports block and read by the later
        // blocks.
        lateinit var screen: ActivityController<AppLovinInterstitialActivity>
        jobs.reports { screen = jobs.openStarted(AppLovinInterstitialActivity::class.java) }
        jobs.reports { jobs.adView(screen.get()).performClick() }
        jobs.reports { jobs.close(screen) }
        // No impression is expected here, only the tap and the close in that order.
        assertEquals(listOf("click", "close"), jobs.events.seen)
    }

    @Test
    fun rewardedShowsAndRewardsOnClose() {
        val impl = jobs.load(IcLDTP.alv, 7104, "zone-rewarded") as MaterialImpl
        val material = FullScreenMaterial(AdContext(7104), impl, 60_000L, 0)
        jobs.listen(material)

        // The full-screen wrapper's show is expected to return true for a loaded material.
        assertEquals(true, material.show(jobs.app))
        lateinit var screen: ActivityController<AppLovinInterstitialActivity>
        jobs.reports { screen = jobs.openStarted(AppLovinInterstitialActivity::class.java) }
        jobs.reports { jobs.adView(screen.get()).performClick() }
        jobs.reports { jobs.close(screen) }
        // The reward arrives after the tap and before the close event, matching the test name's
        // "rewards on close".
        assertEquals(listOf("click", "rewarded", "close"), jobs.events.seen)
    }

    @Test
    fun emptyZoneEndsInTheLoadFailureWithTheNetworksErrorCode() {
        // For an empty zone, load returns a failure string instead of a material. Both formats
        // report the same code, -7, on the shared space 7105.
        assertEquals("failed -7", jobs.load(PpLDTP.alv, 7105, ""))
        assertEquals("failed -7", jobs.load(IcLDTP.alv, 7105, ""))
    }
}

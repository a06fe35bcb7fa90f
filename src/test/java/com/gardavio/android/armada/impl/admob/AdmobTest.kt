/*
 * Tests one network's four formats and its consent handling through a NetworkHost. Each test loads
 * a material by loader type and unit name, drives it through taps or looper time, and compares the
 * ordered event strings in host.events.seen. The consent test reads the "armada_consent"
 * preferences under the platform's name. The last test follows an empty unit down to the failure
 * callback.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.gardavio.android.armada.impl.NetworkHost
import com.gardavio.android.armada.impl.PLF
import com.gardavio.android.armada.impl.PpLDTP
import com.gardavio.android.armada.impl.StrLDTP
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.reward.RewardedVideoAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdmobTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with its own host and an
     * empty event list.
     */
    private val host = NetworkHost()

    @Test
    fun nativeWrapsTheHostsViewsAndReportsImpressionAndClick() {
        val material = host.load(EbLDTP.am, "ca-app-pub-1/native") as EmbeddedMaterialImpl
        // Only the prefix is fixed here, because the title carries the unit name followed by text
        // the test does not pin down.
        assertTrue(material.getTitle().startsWith("Ad ca-app-pub-1/native"))
        assertNull(material.getIconUrl())
        val content = LinearLayout(host.app)
        val title = TextView(host.app).also { content.addView(it) }

        // Only the content and title views are passed, with the other four slots null. Tapping the
        // title is then expected to report a click.
        host.show(material.wrapMaterialView(content, title, null, null, null, null))
        title.performClick()

        // "loaded 1" records that a single material arrived. The impression is recorded when the
        // wrapped view is shown.
        assertEquals(listOf("loaded 1", "shown", "click"), host.events.seen)
    }

    @Test
    fun bannerIsAddedAsAStripAndReportsImpressionAndClick() =
        host.checkStrip(StrLDTP.am, "ca-app-pub-1/banner")

    @Test
    fun interstitialShowsOnItsScreenAndReportsImpressionClickAndClose() =
        host.checkPopup(PpLDTP.am, "ca-app-pub-1/interstitial")

    @Test
    fun rewardedRewardsAWatchedVideoAndReportsClickAndClose() {
        val material = host.load(IcLDTP.adm, "ca-app-pub-1/rewarded") as IncentiveMaterialImpl
        assertTrue(material.show(host.app))
        val (close, ad) = host.openedScreen()
        ad.performClick()
        // Idling the main looper for the full video length lets the video count as watched. The
        // reward event, with amount 1.0 and the unit name, then comes before "close".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardedVideoAd.VIDEO_MILLIS))
        close.performClick()

        assertEquals(listOf("loaded 1", "shown", "click", "rewarded 1.0 ca-app-pub-1/rewarded", "close"),
            host.events.seen)
    }

    @Test
    fun consentUpdateForAUserInTheEeaStoresTheStatusTheUserGave() {
        val consent = host.app.getSharedPreferences("armada_consent", Context.MODE_PRIVATE)
        // UNKNOWN is read back with a default of true, so a false result proves that false was
        // actually written. PERSONALIZED is then read with a default of false, which proves that
        // true was written.
        AdConsentManager.ConsentUpdateListener().onConsentInfoUpdated(ConsentStatus.UNKNOWN)
        assertFalse(consent.getBoolean(PLF.am.getPlatformName(), true))
        AdConsentManager.ConsentUpdateListener().onConsentInfoUpdated(ConsentStatus.PERSONALIZED)
        assertTrue(consent.getBoolean(PLF.am.getPlatformName(), false))
    }

    @Test
    fun emptyAdUnitEndsInTheFailureCallbackWithItsErrorCode() {
        // An empty unit makes load return null. The error code is recorded before the failure
        // callback fires, in that order.
        assertNull(host.load(PpLDTP.am, ""))
        assertEquals(listOf("error code 1", "failed 1"), host.events.seen)
    }
}

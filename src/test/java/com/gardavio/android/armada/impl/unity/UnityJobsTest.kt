/*
 * Covers Unity Ads through a NetworkHost named jobs, in three cases: naming the network in a
 * space's config, playing a rewarded video, and attaching a banner. The @Before step builds a
 * started foreground activity and stores it in ArmadaInitializer.mForegroundActivity. The rewarded
 * case wraps the loaded MaterialImpl in a FullScreenMaterial and walks it through
 * UntTriggerActivity and UnityAdsActivity, where the reward must precede the close. The banner
 * case attaches the strip to the foreground activity's content and checks the shown event and the
 * click.
 */
package com.gardavio.android.armada.impl.unity

import android.app.Activity
import android.widget.FrameLayout
import com.gardavio.android.armada.core.FullScreenMaterial
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.IMaterialImplListener
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.NetworkHost
import com.gardavio.android.armada.impl.StrLDTP
import com.gardavio.android.armada.sdk.AdContext
import com.gardavio.android.armada.sdk.LoaderInitializer
import com.unity3d.ads.UnityAdsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class UnityJobsTest {
    private val jobs = NetworkHost()
    private lateinit var foreground: Activity

    @Before
    fun hostSettings() {
        // the host's screen in the foreground, which Unity Ads starts from with the game id that the app's start set
        foreground = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The field holds the activity only weakly, so the foreground property is what keeps it
        // alive for the test.
        ArmadaInitializer.mForegroundActivity = WeakReference(foreground)
    }

    @Test
    fun configNamingUnityCreatesItsLoadersWhichTheNetworkCheckHoldsBack() {
        jobs.name(7201, "unt", "video") { createIncentiveSource(it) }
        jobs.name(7202, "unt", "banner") { createStripSource(it) }
        // The loaders for both spaces exist, yet both must answer with no fill, and the isPrepared
        // checks below confirm that both loader types were set up.
        jobs.assertNoFill(7201, 7202)
        assertTrue(LoaderInitializer.isPrepared(IcLDTP.unt))
        assertTrue(LoaderInitializer.isPrepared(StrLDTP.unt))
    }

    @Test
    fun rewardedPlaysThroughItsTriggerScreenAndRewardsOnFinish() {
        val impl = jobs.load(IcLDTP.unt, 7203, "video") as MaterialImpl
        // show is called on this FullScreenMaterial, which wraps the loaded MaterialImpl for the
        // same space 7203.
        val material = FullScreenMaterial(AdContext(7203), impl, 60_000L, 0)
        jobs.listen(material)

        assertEquals(true, material.show(jobs.app))
        val trigger = jobs.openStarted(UntTriggerActivity::class.java)
        // The trigger screen must already be finishing right after it is started.
        assertEquals(true, trigger.get().isFinishing)
        // lateinit lets the ad screen be assigned inside the first reports block and then closed
        // in the second.
        lateinit var screen: ActivityController<UnityAdsActivity>
        jobs.reports { screen = jobs.openStarted(UnityAdsActivity::class.java) }
        jobs.reports { jobs.close(screen) }
        assertEquals(listOf("rewarded", "close"), jobs.events.seen)
    }

    @Test
    fun bannerAddedToTheStripReportsItsImpressionAndClick() {
        val material = jobs.load(StrLDTP.unt, 7204, "banner") as UnityBannerMaterial
        // The listener appends to jobs.events.seen directly, so shown and click land in the list
        // the assertion reads.
        material.setMaterialImplListener(object : IMaterialImplListener {
            override fun onSSPShown() { jobs.events.seen += "shown" }
            override fun onClick() { jobs.events.seen += "click" }
            override fun onClose() { jobs.events.seen += "close" }
        })

        val container = FrameLayout(foreground)
        foreground.setContentView(container)
        material.addStrip(container)
        // After addStrip the banner is the container's first child, and its click must follow the
        // shown event.
        container.getChildAt(0).performClick()
        assertEquals(listOf("shown", "click"), jobs.events.seen)
    }
}

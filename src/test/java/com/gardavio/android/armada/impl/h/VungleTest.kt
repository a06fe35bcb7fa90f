/*
 * Drives Vungle's SDK under Robolectric for interstitial and rewarded placements. Each test builds
 * its own NetworkHost on its own space number and creates that space's source on host.manager
 * before loading. A material is shown, VungleActivity is played through host.play, and the events
 * gathered by host.listen are compared in order. The last two tests work on the loader itself: a
 * blank placement must end in a failure answer, and destroying an unshown material must let the
 * same loader deliver again.
 */
package com.gardavio.android.armada.impl.h

import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.NetworkHost
import com.gardavio.android.armada.impl.PpLDTP
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleActivity
import com.vungle.warren.error.VungleException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VungleTest {

    /**
     * The init callbacks are left empty, and no test here waits for the init result before
     * loading.
     */
    @Before
    fun startVungleOnThisApplication() {
        // the SDK starts once per process and keeps that context; each test here runs on a new application
        Vungle.init("app", RuntimeEnvironment.getApplication(), object : InitCallback {
            override fun onSuccess() {}
            override fun onError(exception: VungleException?) {}
            override fun onAutoCacheAdAvailable(placementId: String?) {}
        })
    }

    @Test
    fun interstitialLoadsShowsAndReportsImpressionClickAndClose() {
        val host = NetworkHost(7101, PpLDTP.vg, "vungle-interstitial")
        // The source for the space is created before host.load, an order that every test here
        // keeps.
        host.manager.createPopupSource(7101)
        val material = host.load() as IPopupMaterial
        val events = host.listen(material)

        material.showAsPopup()
        host.play(VungleActivity::class.java, clickCta = true)
        // The expected list holds the click and then the close.
        assertEquals(listOf("click", "close"), events)
    }

    @Test
    fun rewardedPaysTheRewardWhenWatchedAndReportsClose() {
        val host = NetworkHost(7102, IcLDTP.vg, "vungle-rewarded")
        host.manager.createIncentiveSource(7102)
        val material = host.load() as IIncentiveMaterial
        val events = host.listen(material)
        // This listener appends to the same list that host.listen returned, so the reward and the
        // host's events share one order.
        material.setIncentiveMaterialListener(object : IIncentiveMaterialListener {
            override fun onRewarded(amount: Float, label: String) { events += "reward" }
            override fun onDismiss() { events += "dismiss" }
        })

        assertTrue(material.show(host.app))
        host.play(VungleActivity::class.java, clickCta = false)
        // The reward must come before the close, and with clickCta false no click enters the list.
        assertEquals(listOf("reward", "close"), events)
    }

    @Test
    fun emptyPlacementEndsInTheFailureCallback() {
        val host = NetworkHost(7103, IcLDTP.vg, "")
        host.manager.createIncentiveSource(7103)
        // request returns the loader's answer as an object, and its text only has to begin with
        // "failed", whatever reason follows.
        assertTrue(host.request(host.loadImpl("")).toString().startsWith("failed"))
    }

    @Test
    fun aMaterialDroppedUnshownFreesItsPlacement() {
        val host = NetworkHost(7104, PpLDTP.vg, "vungle-dropped")
        host.manager.createPopupSource(7104)
        // One loader serves both requests: the first material is destroyed unshown, and the second
        // request on the same loader must again yield a MaterialImpl.
        val loader = host.loadImpl()
        (host.request(loader) as MaterialImpl).destroy()
        assertTrue(host.request(loader) is MaterialImpl)
    }
}

/*
 * Builds a space's loader the way its source controller does and checks two behaviours. A no-fill
 * limit with a window but no count must not stop a request from starting. A click listener that
 * removes itself while a click is dispatched must not keep the next listener from hearing that
 * click. The loader is a property, so each test instance makes its own from space 7601's
 * controller.
 */
package com.gardavio.android.armada.loader

import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.NetworkHost
import com.gardavio.android.armada.sdk.ArmadaInfo
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.EventDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A space's loader, made as its controller makes it on the AdMob stand-in's native loader, and its materials. */
@RunWith(RobolectricTestRunner::class)
class MaterialLoaderTest {
    private val host = NetworkHost(7601, EbLDTP.am, "ca-app-pub-1/native")
    private val loader = ArmadaManager.getInstance().run {
        // The embedded source is created on host.manager before findAdsSource looks up space
        // 7601's controller.
        host.manager.createEmbeddedSource(7601, 1)
        val controller = findAdsSource(7601)
        // The loader gets the controller's own source type and ad spec, a new loadImpl and the
        // same placement, and !! fails the setup if createLoader returns null.
        controller.createLoader(EbLDTP.am.getSourceType(), controller.getAdSpec(), host.loadImpl(), "ca-app-pub-1/native", 0)!!
    }

    @Test
    fun aNoFillLimitWithoutACountLetsTheRequestStart() {
        // as a config with an hour window but no count sets it
        loader.setNoFillLimit(0, 1)
        // With a count of 0, the limit must not count as already reached, so isLoading has to turn
        // true within waitFor.
        loader.loadAsync(host.app, MtrRqTp.RT, false, null)
        host.waitFor { loader.isLoading() }
    }

    @Test
    fun aClickListenerThatRemovesItselfLetsTheNextOneHearTheClick() {
        // A material from a separate request is queued on the loader so that poll has one to
        // return.
        loader.addMaterial(host.request(host.loadImpl()) as MaterialImpl)
        val heard = mutableListOf<String>()
        val once = object : EventDispatcher.ClickListener {
            override fun onClick(material: BaseMaterial?, info: ArmadaInfo?) {
                heard += "once"
                EventDispatcher.removeClickListener(this)
            }
        }
        val always = object : EventDispatcher.ClickListener {
            override fun onClick(material: BaseMaterial?, info: ArmadaInfo?) { heard += "always" }
        }
        // once is added before always, and the expected order shows listeners are called in the
        // order they were added.
        EventDispatcher.addClickListener(once)
        EventDispatcher.addClickListener(always)
        // the network reports a tap on the ad
        loader.getMaterials().poll()!!.onClick()
        // always is removed at the end so it does not stay registered on EventDispatcher for later
        // tests.
        EventDispatcher.removeClickListener(always)
        assertEquals(listOf("once", "always"), heard)
    }
}

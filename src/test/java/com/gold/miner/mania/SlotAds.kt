/*
 * Puts a ready ad into a slot in two steps. First a request through Fluyt's manager makes the
 * slot's loaders. Then the network's own load implementation is asked for one material, which goes
 * into the loader for that network and placement. Each wait runs the main looper through waitFor,
 * so callbacks posted there can run.
 */
package com.gold.miner.mania

import android.os.Looper
import com.android.fluyt.sdk.Fluyt
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.impl.ConfiguredLoaderType
import com.gardavio.android.armada.impl.ILoadImplListener
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test side: gives an account slot one stand-in network through Armada's test config and puts one of
 * its materials in the slot's cache. (A request on the slot makes its loaders, but their own request
 * stops at hidden system-service names in DeviceInfoUtils, so the network's loader is asked here.)
 */
object SlotAds {

    fun cache(space: Int, type: ConfiguredLoaderType, placement: String) {
        // This is set before the request below, which is what makes the slot's loaders.
        Fluyt.armada.testArmadaConfig.apply {
            skipConfigUpdating(true)
            // One group that lists only this network, with a single weight of 1.0.
            addGroup(space, arrayOf(type.name), doubleArrayOf(1.0), 1, false, false, false)
            setDefaultPlacement(type.name, placement)
        }
        // Either callback ends the wait; it does not matter here whether the request found
        // anything.
        var requested = false
        Fluyt.armadaManager.requestMaterial(space, object : LoadMaterialCallBack {
            override fun onFinished() { requested = true }
            override fun onFailed() { requested = true }
        })
        waitFor { requested }
        val controller = ArmadaManager.getInstance().findAdsSource(space)
        val loader = controller.findOrCreateLoader(type.name, placement, 0, null)!!
        var material: MaterialImpl? = null
        val impl = type.createLoadImpl(space, placement, controller.getAdSpec().loadExtras())
        // Failures are ignored, so a load that fails shows only as waitFor's time-out. From a
        // list, only the first material is kept.
        impl.setLoadImplListener(object : ILoadImplListener {
            override fun onLoadSucceed(impl: MaterialImpl) { material = impl }
            override fun onLoadSucceed(impls: List<MaterialImpl>) { material = impls.first() }
            override fun onLoadFailed(throwable: Throwable) {}
            override fun onLoadFailed(errCode: Int) {}
            override fun onLoadFailed(errCode: Int, reason: String?) {}
            override fun onLoadFailed(reason: String?) {}
            override fun recordErrorCode(eventName: String, code: Int) {}
            override fun onEcpmUpdated(ecpm: Double) {}
            override fun onEcpmUpdateFailed() {}
        })
        impl.requestMaterial(RuntimeEnvironment.getApplication(), 1)
        waitFor { material != null }
        loader.addMaterial(material!!)
        assertTrue("cached in $space", Fluyt.armadaManager.hasCache(space))
    }

    /**
     * Polls done until it returns true and fails after 10 s (10_000_000_000 ns). A condition that
     * is already true returns at once without running the looper. Each round runs what is queued
     * on the main looper, then sleeps 5 ms so work on other threads can go on.
     */
    fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}

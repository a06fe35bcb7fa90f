/*
 * Checks what ArmadaInitializer sets up. It stores the host context and static services in
 * ArmadaManager, and each create call on the manager registers a source of a fixed class for its
 * space. A request on a space with no source fails with a config error code, and empty sources
 * report nothing showable, cached or fetchable.
 */
package com.gardavio.android.armada.impl

import android.os.Looper
import com.gardavio.android.armada.TestHost
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.sdk.EmbeddedMaterialSource
import com.gardavio.android.armada.sdk.ConvertingMaterialSource
import com.gardavio.android.armada.sdk.FirstAdLoader
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.SingleMaterialSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArmadaInitializerTest {
    /**
     * JUnit makes a new instance for each test, so every test starts its own Armada through
     * TestHost.
     */
    private val armada = TestHost.start()
    private val manager: IArmadaManager = armada.armadaManager

    @Test
    fun startsTheManagerAndCreatesEachKindOfSource() {
        // Initialisation stores the host context and installs the popup display and event logger
        // as static fields of ArmadaManager.
        assertSame(RuntimeEnvironment.getApplication(), ArmadaManager.sHostContext)
        assertTrue(ArmadaManager.sPopupDisplay is CarrierPopupDisplay)
        assertTrue(ArmadaManager.sFBEventLogger is FacebookEventLoggerImpl)
        // Spaces 11 to 15 get one source each, and the embedded source also gets priority 2.
        manager.createEmbeddedSource(11, 2)
        manager.createPopupSource(12)
        manager.createStripSource(13)
        manager.createIncentiveSource(14)
        manager.createNotificationSource(15)
        // The expected class for each space, in the creation order above: popup and strip share
        // ConvertingMaterialSource, incentive uses FirstAdLoader and notification uses
        // SingleMaterialSource.
        val kinds = listOf(EmbeddedMaterialSource::class, ConvertingMaterialSource::class, ConvertingMaterialSource::class,
            FirstAdLoader::class, SingleMaterialSource::class)
        kinds.forEachIndexed { i, kind ->
            val source = ArmadaManager.getInstance().findAdsSource(11 + i)
            assertTrue("space ${11 + i}: $source", kind.isInstance(source))
            // Each source's spec keeps its space number as the unit id; for i = 0 that is 11.
            assertEquals(11 + i, source.getAdSpec().unitId())
        }
        assertEquals(2, ArmadaManager.getInstance().findAdsSource(11).getAdSpec().priority)
    }

    @Test
    fun requestOnASpaceWithoutSourceFailsAsAConfigError() {
        var result = ""
        // Space 21 never had a source created.
        manager.requestMaterial(21, object : LoadMaterialCallBack {
            override fun onFinished() { result += "finished" }
            override fun onFailed() { result += "failed" }
        })
        // The failure is delivered on the main looper, so the result stays empty until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("failed", result)
        assertEquals(MtrErCd.CFG, manager.getMaterialErrorCode(21))
        // Besides the CFG category, the space keeps the detailed config code 8001.
        assertEquals(8001, manager.getMaterialConfigErrorCode(21))
    }

    @Test
    fun spacesWithNothingLoadedHaveNothingToShowOrFetch() {
        manager.createEmbeddedSource(41, 1)
        manager.createPopupSource(42)
        manager.createStripSource(43)
        manager.createIncentiveSource(44)
        manager.createNotificationSource(45)
        for (space in 41..45) {
            assertFalse(manager.isShowable(space))
            assertFalse(manager.hasCache(space))
        }
        // An embedded fetch on its own kind of space gives an empty list, not null.
        assertEquals(emptyList<Any>(), manager.fetchEmbeddedMaterial(41))
        assertNull(manager.fetchPopupMaterial(42))
        assertNull(manager.fetchStripMaterial(43))
        assertNull(manager.fetchIncentiveMaterial(44))
        assertNull(manager.fetchNotificationMaterial(45))
        // An embedded fetch on a popup space gives null rather than an empty list.
        assertNull(manager.fetchEmbeddedMaterial(42))
    }
}

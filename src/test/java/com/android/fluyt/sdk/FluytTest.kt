/*
 * Robolectric tests of Fluyt, the process-wide entry point to Armada. Before each test, Fluyt's
 * armada and armadaManager are reset to EmptyArmada and EmptyArmadaManager, so every test starts
 * as if Fluyt had never been initialised. The tests check three things: calls made before
 * Fluyt.initialize are queued and then replayed into ArmadaManager, initialize plugs in Armada
 * with Fluyt's internal spaces, and ad data events reach the RData observables and the assist.
 * Assist keeps every data point, including those sent through wwkk.dp(), which a dynamic proxy
 * forwards to it.
 */
package com.android.fluyt.sdk

import android.content.Context
import android.os.Looper
import com.android.fluyt.api.IFluytAssist
import com.dorvitec.business.func.record.dp.DPManager
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import com.r_dp.RDPConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class FluytTest {

    /** The business library's side, as a test double: keeps what Fluyt records. */
    class Assist : IFluytAssist {
        val records = mutableListOf<Pair<String, Map<String, Any?>>>()

        /**
         * JUnit makes a new test instance for each test, so this runs once per test and installs a
         * fresh DPManager every time.
         */
        init {
            // The app's own start has already started Armada for this application, with the business
            // library's assist, whose data points go to wwkk.dp(): keep those too.
            wwkk.Ext.setDPManager(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DPManager::class.java)) { _, method, args ->
                if (method.name == "record" && args?.size == 2 && args[1] is Map<*, *>) {
                    // Only record(String, Map) calls are forwarded; the cast is unchecked because
                    // the Map's type arguments are erased at runtime.
                    @Suppress("UNCHECKED_CAST")
                    recordData(args[0] as String, args[1] as Map<String, Any?>)
                }
                // The proxy returns null for every DPManager method, which is only valid for
                // methods returning void or an object; a primitive return type would throw.
                null
            } as DPManager)
        }
        var dpContext: Context? = null
        /**
         * Keeps the context Fluyt passes, so a test can check that it is the application.
         */
        override fun initializeDP(context: Context) { dpContext = context }
        override fun debugMode() = true
        override val backupMaterialConfigs: Map<Int, String>? = null
        override val backupFunctionConfigs: Map<Int, String>? = null
        override fun recordFirebase(event: String, params: Map<String, Any?>?) {}
        override fun recordData(event: String, params: Map<String, Any?>) {
            synchronized(records) { records += event to params }
        }
        override fun getToken() = "token"
        override fun getAppId() = "app"
        override fun getChannelCode() = "channel"
        override fun getRecommendChannelCode() = "recommend"
        override fun getServerRegion() = "us"
        override fun forcePersonalizedMaterial(context: Context) = false
        override fun optionalUsageEnabled() = true
    }

    /**
     * The Robolectric application; the second test checks that this same object reaches
     * initializeDP.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val assist = Assist()

    @Before
    fun freshProcess() {
        // Fluyt is a process-wide object: start each test as a process that has not initialised it yet.
        Fluyt.armada = EmptyArmada()
        // Both fields have to be replaced, because a previous test's initialize left them pointing
        // at an Armada and at ArmadaManager.instance.
        Fluyt.armadaManager = EmptyArmadaManager()
    }

    @Test
    fun queuesWhatItIsGivenBeforeInitializeAndReplaysItIntoArmada() {
        // Before initialize this is the EmptyArmadaManager set in freshProcess, so every call
        // below is only queued.
        val manager = Fluyt.armadaManager
        manager.createEmbeddedSource(5101, 2)
        manager.createPopupSource(5102)
        manager.createStripSource(5103)
        manager.createIncentiveSource(5104)
        manager.setInternalSpace(5102, true)
        manager.startAutoCache(5101)
        manager.setClickableView(5101, listOf(MtrVElm.values()[0]), true)
        val switchedOn = mutableListOf<Int>()
        manager.registerSwitchListener(5105, object : ISwitchListener {
            override fun onSwitchOn(id: Int) { switchedOn += id }
            override fun onSwitchOff(id: Int) {}
        })
        var answer: String? = null
        // no source is made for 5199: the real Armada fails the request, the queue never answers it
        manager.requestMaterial(5199, object : LoadMaterialCallBack {
            override fun onFinished() { answer = "finished" }
            override fun onFailed() { answer = "failed" }
        })
        // Idling the main looper runs anything posted to it. A null answer and no source for 5101
        // show that nothing has reached ArmadaManager yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, answer)
        assertEquals(null, ArmadaManager.instance.findAdsSource(5101))

        Fluyt.initialize(app, assist)
        // The queue is replayed during initialize; idling again lets any main-thread work it
        // posted finish before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        // The four queued create calls (embedded, popup, strip, incentive) made sources 5101 to
        // 5104.
        for (space in 5101..5104) assertNotNull("source $space", ArmadaManager.instance.findAdsSource(space))
        assertTrue(ArmadaManager.instance.isInternalSpace(5102))
        // setInternalSpace was queued only for 5102, so 5101 stays non-internal.
        assertFalse(ArmadaManager.instance.isInternalSpace(5101))
        // Switching 5105 on must reach the listener registered before initialize, carrying that
        // id.
        ArmadaManager.instance.onSwitchOn(5105)
        assertEquals(listOf(5105), switchedOn)
        // The replayed request for 5199, which has no source, is failed by Armada, so the queued
        // callback gets onFailed.
        assertEquals("failed", answer)
    }

    @Test
    fun initializePlugsArmadaInWithFluytsInternalSpaces() {
        Fluyt.initialize(app, assist)

        // After initialize, both fields point at the real objects: an Armada and the ArmadaManager
        // singleton.
        assertTrue(Fluyt.armada is Armada)
        assertSame(ArmadaManager.instance, Fluyt.armadaManager)
        assertSame(app, assist.dpContext)
        // The assist's debugMode() returns true, and Armada takes that as its debug flag.
        assertTrue(ArmadaManager.sDebugMode)
        // Initialize alone creates a source for each of Fluyt's internal spaces and marks it
        // internal.
        for (space in listOf(3221, 3241, 3263)) {
            assertNotNull("source $space", ArmadaManager.instance.findAdsSource(space))
            assertTrue("internal $space", ArmadaManager.instance.isInternalSpace(space))
        }
    }

    @Test
    fun adDataEventsReachTheRDataObservablesAndTheAssist() {
        Fluyt.initialize(app, assist)
        val seen = mutableListOf<String>()
        // The two unique callbacks add nothing to `seen`, so the expected list holds six entries
        // even if they fire.
        val observable = object : RDataCollector.RDataObservable {
            override fun onTriggerPV(space: Int, params: Map<String, Any?>) { seen += "trigger $space" }
            override fun onAdFeaturePV(space: Int, params: Map<String, Any?>) { seen += "feature $space" }
            override fun onAdShouldShow(space: Int, params: Map<String, Any?>) { seen += "should $space" }
            override fun onAdShouldShowUnique(space: Int, params: Map<String, Any?>) {}
            override fun onAdShown(space: Int, params: Map<String, Any?>) { seen += "shown $space" }
            override fun onAdShownUnique(space: Int, params: Map<String, Any?>) {}
            override fun onAdClick(space: Int, params: Map<String, Any?>) { seen += "click $space ${params["k"]}" }
            override fun onAdClose(space: Int, params: Map<String, Any?>) { seen += "close $space" }
            override fun onAdLoadFail(space: Int, params: Map<String, Any?>) { seen += "fail $space" }
        }
        (Fluyt.rDataCollector as RDataCollector).registerRDataObservable(observable)

        val r = Fluyt.rDataCollector!!
        // The second argument, 2, goes to the observable in params; only the space shows up in
        // `seen`.
        r.recordTriggerPV(5301, 2)
        r.recordAdShouldShow(5301)
        r.recordAdShown(5301)
        r.recordAdClick(5301, mapOf("k" to "v"))
        r.recordAdClose(5301)
        r.recordAdLoadFail(5301)

        // There is no looper idle before this check, so every record call must reach the
        // observable synchronously and in call order.
        assertEquals(listOf("trigger 5301", "should 5301", "shown 5301", "click 5301 v", "close 5301", "fail 5301"), seen)
        // recordData takes the records lock, so it is read under the same lock. single() fails
        // unless exactly one AD_SHOWN record arrived, and that record must carry space 5301 under
        // R_DP_ADSPACE.
        val shown = synchronized(assist.records) { assist.records.filter { it.first == RDPConst.EVENT_AD_SHOWN } }
        assertEquals(5301, shown.single().second[RDPConst.R_DP_ADSPACE])
    }
}

/*
 * Tests FluytManager against the Armada slots that the app's start set up. Each configured slot
 * has a source, and slots whose only network has no loader fail every request, fetch and show.
 * checkCanLoad's answers follow the network, the start status and the stored token.
 * RecordedAds.record swaps in a data-point manager before each test so recordAD calls are
 * captured, and forgetRequests clears the slots' pending requests afterwards. Tests that reach the
 * network advance the main looper with idle so callbacks run, and the Fetch callbacks append to
 * failures, which the assertions read.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.FrameLayout
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.func.RecordedAds
import com.dorvitec.business.func.material.enterskip.EnterSkipTemplate
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start has run: Robolectric built the Application the manifest names. */
@RunWith(RobolectricTestRunner::class)
class FluytManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val fluyt = wwkk.fluyt()
    /**
     * Gets one entry per callback, "success" or the Fetch's kind on failure, so the show test can
     * tell which caller failed.
     */
    private val failures = mutableListOf<String>()

    @Before
    fun recordAds() = RecordedAds.record()

    @After
    fun forgetRequests() = RecordedAds.forgetRequests()

    /**
     * Advances a minute of main-looper time, so queued callbacks and time-outs run without real
     * waiting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))

    private inner class Fetch(val kind: String = "failed") : FluytManager.OnEmbeddedMaterialFetchCallback, FluytManager.OnPopupMaterialFetchCallback,
        FluytManager.OnStripMaterialFetchCallback, FluytManager.OnIncentiveMaterialFetchCallback {
        override fun onSuccess(material: IEmbeddedMaterial) { failures += "success" }
        override fun onSuccess(material: IPopupMaterial) { failures += "success" }
        override fun onSuccess(material: IStripMaterial) { failures += "success" }
        override fun onSuccess(material: IIncentiveMaterial) { failures += "success" }
        override fun onFailed() { failures += kind }
    }

    @Test
    fun theStartCreatesASourceForEachSlotOfTheAccountConfig() {
        val material = wwkk.account().material!!
        val beans = listOfNotNull(material.enterskip, material.enter, material.exit, material.resume) +
            (material.others ?: emptyList())
        // Beans with a davinciId of 0 are skipped; each remaining one needs a source, and where it
        // has a loadCount, that string parsed as an int must equal the source's priority.
        val slots = beans.filter { it.davinciId != 0 }
        assertTrue(slots.isNotEmpty())
        for (bean in slots) {
            val source = ArmadaManager.instance.findAdsSource(bean.davinciId)
            assertNotNull("slot ${bean.davinciId}", source)
            bean.loadCount?.let { assertEquals(it.toInt(), source.getAdSpec().priority) }
        }
    }

    @Test
    fun aSlotWithoutNetworkFailsItsRequestsAndFetchesAndHasNothingCached() {
        // The first slot checks the load callback, the error code and the cached fetch; space + 1
        // gets its own fresh slot for fetchPopupMaterialByNet, whose only callback must be a
        // single failure.
        val space = 7101
        RecordedAds.slotWithoutNetwork(space)
        fluyt.armadaManager.createPopupSource(space)
        var result = ""
        fluyt.requestMaterialBySourceName(space, object : LoadMaterialCallBack {
            override fun onFinished() { result = "finished" }
            override fun onFailed() { result = "failed" }
        })
        idle()
        assertEquals("failed", result)
        // no loader: forbidden, or no-fill when the request's time-out ends it first
        assertTrue(fluyt.armadaManager.getMaterialErrorCode(space) in setOf(MtrErCd.FBD, MtrErCd.NF))
        assertNull(fluyt.fetchPopupMaterial(space))
        RecordedAds.slotWithoutNetwork(space + 1)
        fluyt.armadaManager.createPopupSource(space + 1)
        fluyt.fetchPopupMaterialByNet(space + 1, Fetch())
        idle()
        assertEquals(listOf("failed"), failures)
        assertFalse(fluyt.hasCache(space))
        assertFalse(fluyt.isShowable(space))
    }

    @Test
    fun eachShowOfASlotWithoutNetworkRecordsShouldShowAndTellsItsCallerOfTheFailure() {
        // Five fresh slots, one per kind: 7201 popup, 7202 template embedded, 7203 WKBase
        // embedded, 7204 strip, 7205 incentive. Each show fails through its own Fetch kind, so the
        // sorted failures name every kind once. Each slot also records exactly one
        // recordADShouldShow, in slot order, with its id as the second word.
        val spaces = 7201..7205
        spaces.forEach { RecordedAds.slotWithoutNetwork(it) }
        val manager = fluyt.armadaManager
        manager.createPopupSource(7201)
        manager.createEmbeddedSource(7202, 1)
        manager.createEmbeddedSource(7203, 1)
        manager.createStripSource(7204)
        manager.createIncentiveSource(7205)
        fluyt.showMaterialByPopup(7201, Fetch("popup"))
        fluyt.showEmbeddedUseTemplate(7202, ArmadaViewCompat(app), object : ITemplate {
            override fun templateName() = "template"
        }, Fetch("template"))
        fluyt.showEmbeddedUseWKBase(7203, WKBaseMaterialViewCompat(app), EnterSkipTemplate(), Fetch("wkbase"))
        fluyt.showStrip(7204, FrameLayout(app), Fetch("strip"))
        fluyt.showIncentive(app, 7205, null, Fetch("incentive"))
        idle()
        assertEquals(listOf("incentive", "popup", "strip", "template", "wkbase"), failures.sorted())
        assertEquals(spaces.toList(), RecordedAds.ads.map { it.split(" ")[1].toInt() })
        assertTrue(RecordedAds.ads.all { it.startsWith("recordADShouldShow") })
    }

    @Test
    fun checkCanLoadWithReasonGivesEachReasonAndCheckCanLoadAgrees() {
        // Starting from a stored token and a complete start, each condition is broken alone and
        // then restored: no active network, then an unfinished start, then no token, and each
        // gives its own status code.
        val prefs = SharePreUtils.getInstance(app)
        prefs.setStringValue(SettingId.ACTIVATE_TOKEN, "token")
        wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.COMPLETE)
        assertEquals(FluytManager.CHECK_SHOW_STATUS_SUCCESS, fluyt.checkCanLoadWithReason())
        assertTrue(fluyt.checkCanLoad())

        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The active network is kept so it can be put back before the next condition is checked.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        assertEquals(FluytManager.CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE, fluyt.checkCanLoadWithReason())
        assertFalse(fluyt.checkCanLoad())
        connectivity.setActiveNetworkInfo(network)

        wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.NONE)
        assertEquals(FluytManager.CHECK_SHOW_STATUS_WKBASE_INITIALIZING, fluyt.checkCanLoadWithReason())
        wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.COMPLETE)

        prefs.setStringValue(SettingId.ACTIVATE_TOKEN, null)
        assertEquals(FluytManager.CHECK_SHOW_STATUS_NO_TOKEN, fluyt.checkCanLoadWithReason())
    }

    @Test
    fun checkCanLoadWaitsForTheStartBeforeAnswering() {
        // With the start unfinished the callback is held back: there is no answer until the status
        // becomes COMPLETE, and then exactly one success arrives, with no looper idling in
        // between.
        SharePreUtils.getInstance(app).setStringValue(SettingId.ACTIVATE_TOKEN, "token")
        wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.NONE)
        val answers = mutableListOf<String>()
        fluyt.checkCanLoad(object : FluytManager.OnCheckCanLoadCallBack {
            override fun OnSuccess() { answers += "success" }
            override fun OnError() { answers += "error" }
            override fun OnTokenFail() { answers += "token" }
        })
        assertEquals(emptyList<String>(), answers)
        wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.COMPLETE)
        assertEquals(listOf("success"), answers)
    }
}

/*
 * Checks that an exit ad becoming available while GlobalManager polls for it is shown once, and
 * that its should-show, shown and click data points all carry the exit slot's davinciId and one
 * shared event id.
 */
package com.dorvitec.business.func.global

import android.os.Looper
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.func.RecordedAds
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GlobalManagerTest {

    @After
    fun forgetRequests() = RecordedAds.forgetRequests()

    @Test
    fun theExitAdArrivingWhileItIsPolledIsShownAndClickedUnderItsShouldShowEventId() {
        SharePreUtils.getInstance(RuntimeEnvironment.getApplication()).setStringValue(SettingId.ACTIVATE_TOKEN, "token")
        RecordedAds.record()
        val exit = wwkk.account().material!!.exit!!
        val global = wwkk.Ext.globalManager
        global.exitMaterialShow(exit)
        val popup = RecordedAds.Popup()
        global.exitMaterial = popup
        // 1.6 s of real time lets the poll started by exitMaterialShow see the popup; idling the
        // main looper then runs what it queued on the main thread.
        Thread.sleep(1600)
        shadowOf(Looper.getMainLooper()).idle()
        popup.click!!.onMaterialClick()

        assertEquals(1, popup.shown)
        // Feature page views are left out; the three remaining calls must share the same slot and
        // event-id words.
        val ads = RecordedAds.ads.filter { !it.startsWith("recordADFeaturePv") }
        assertEquals(listOf("recordADShouldShow", "recordADShown", "recordADClick"), ads.map { it.split(" ")[0] })
        assertEquals(1, ads.map { it.substringAfter(" ") }.toSet().size)
        assertEquals(exit.davinciId.toString(), ads[0].split(" ")[1])
    }
}

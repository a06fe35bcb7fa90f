/*
 * Runs the general device helpers against the app under Robolectric: network availability before
 * and after the active network is removed, real screen size in pixels, an MD5 hex digest and the
 * process name for the current pid.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.net.ConnectivityManager
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun networkAndDeviceHelpersAnswerForTheApp() {
        val app = wwkk.app()
        assertTrue(Utils.isNetworkAvailable(app))
        // Clearing the shadow's active network info makes the next availability check see no
        // connection.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertFalse(Utils.isNetworkAvailable(app))
        assertEquals(720, Utils.getTrueScreenWidth(app))
        assertEquals(1280, Utils.getTrueScreenHeight(app))
        // This is the standard MD5 digest of "abc" as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getStringMD5("abc"))
        // Under Robolectric the app runs in a process named after its package.
        assertEquals(app.packageName, Utils.getProcessName(app, android.os.Process.myPid()))
    }
}

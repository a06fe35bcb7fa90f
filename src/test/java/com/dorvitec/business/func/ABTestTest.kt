package com.dorvitec.business.func

import android.os.Looper
import com.cloud.server.CloudServer
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A/B tests through the app's start (the Application), against the A/B server on this machine. */
@RunWith(RobolectricTestRunner::class)
class ABTestTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() {
            CloudServer.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun divertsOnceATokenIsThereAndAnswersTheExperimentsParameters() {
        CloudServer.experiment("new_shop", "exp_new_shop", JSONObject().put("color", "blue"))
        wwkk.abtest().triggerDiversion("new_shop")
        // an activated app's start: its token is stored (activation itself stops at a hidden service name)
        val token = "token-" + System.nanoTime()
        SharePreUtils.getInstance(app).setStringValue(SettingId.ACTIVATE_TOKEN, token)
        wwkk.token = token
        wwkk.abtest().init()
        waitFor("the diversion") { wwkk.abtest().belongsToExperiment("exp_new_shop") }
        assertTrue(CloudServer.received("/abtest/diversion").isNotEmpty())
        assertEquals("blue", wwkk.abtest().getParamStringValue("color", "red"))
        assertEquals("fallback", wwkk.abtest().getParamStringValue("size", "fallback"))
        assertTrue(wwkk.abtest().getExperimentMark().split(",").contains("exp_new_shop"))
    }
}

package com.dorvitec.business.func

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.func.firebase.push.Handleable
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.func.record.dp.DPManagerImpl
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's services through its start (the Application), against the maker's servers on this machine. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    /** An app page that takes push intents. */
    class PageActivity : WKBaseActivity(), Handleable

    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() = CloudTestServer.use()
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

    /** The token of the start's activation (or of one that this process made before). */
    private fun token(): String {
        waitFor("a token") { TokenProvider.checkToken(app) }
        return TokenProvider.getToken(app)!!
    }

    @Test
    fun startActivatesTheDeviceWhichGivesATokenAndCompletesTheStart() {
        val token = token()
        assertTrue(CloudTestServer.received("/activate").isNotEmpty())
        waitFor("the token in wwkk") { wwkk.token == token }
        assertEquals(wwkk.WKBaseInitStatus.COMPLETE, wwkk.initStatus())
    }

    @Test
    fun tokenCheckStartsAnActivationWhenThereIsNoToken() {
        val old = token()
        waitFor("the activation lock") { !Activator.getInstance(app).isActivating }
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, null)
        assertFalse(TokenProvider.checkToken(app))
        waitFor("a new token") { !TokenProvider.getToken(app).isNullOrEmpty() }
        assertNotEquals(old, TokenProvider.getToken(app))
        assertTrue(TokenProvider.checkToken(app))
    }

    @Test
    fun dataPointIsRecordedAndSent() {
        val token = token()
        waitFor("the token in wwkk") { wwkk.token == token }
        wwkk.dp().record("level_up", mapOf<String, Any>("level" to 3))
        wwkk.dp().send()
        waitFor("the data point at the server") {
            CloudTestServer.received("/dp").any { upload ->
                val records = upload.getJSONArray("records")
                upload.getString("token") == token && (0 until records.length()).map { records.getJSONObject(it) }.any {
                    it.getString("event") == "level_up" && it.getString("type") == "wkbase" && it.getJSONObject("values").getInt("level") == 3
                }
            }
        }
    }

    @Test
    fun resumingAPageReportsTheDailyActiveUser() {
        val token = token()
        SharePreUtils.getInstance().putLong(DPManagerImpl.KEY_LAST_ACTIVE_TIME, 0)
        val before = CloudTestServer.received("/active").size
        Robolectric.buildActivity(PageActivity::class.java).setup()
        waitFor("the daily-active report") { CloudTestServer.received("/active").drop(before).any { it.getString("token") == token } }
    }

    @Test
    fun abTestDivertsAndAnswersTheExperimentsParameters() {
        token()
        wwkk.abtest().triggerDiversion("new_shop")
        waitFor("the diversion") { wwkk.abtest().belongsToExperiment("exp_new_shop") }
        assertEquals("blue", wwkk.abtest().getParamStringValue("color", "red"))
        assertEquals("fallback", wwkk.abtest().getParamStringValue("size", "fallback"))
        assertTrue(wwkk.abtest().getExperimentMark().split(",").contains("exp_new_shop"))
    }

    @Test
    fun deferredDeepLinkIsHandledOnce() {
        waitFor("the deferred link") { wwkk.applink().getTargetUri() != null }
        val page = Robolectric.buildActivity(PageActivity::class.java).setup().get()
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        assertTrue(wwkk.applink().handleDeferredDeepLink(page))
        assertEquals(Uri.parse("gmm://level/7"), shadowOf(app).nextStartedActivity.data)
        assertFalse(wwkk.applink().handleDeferredDeepLink(page))
    }

    @Test
    fun pageAndAppSessionAreTracedThroughAnActivitysLife() {
        val page = Robolectric.buildActivity(PageActivity::class.java).setup()
        assertEquals("PageActivity", wwkk.tracer().topActivity)
        assertEquals(null, wwkk.tracer().isApplicationInForeground()?.takeIf { it != "PageActivity" })
        val session = wwkk.tracer().appSessionId
        assertTrue(session.isNotEmpty())
        page.pause().stop()
        assertTrue(wwkk.tracer().isApplicationInBackground())
        assertEquals(session, wwkk.tracer().appSessionId)
    }

    @Test
    fun opaPushIsShownAndItsClickOpensItsLink() {
        val launcher = ComponentName(app, PageActivity::class.java)
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        token()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor("the push notification") { shadowOf(manager).allNotifications.isNotEmpty() }
        val notification = shadowOf(manager).allNotifications.last()
        assertEquals("Gold rush", shadowOf(notification).contentTitle)
        waitFor("the show report") { CloudTestServer.received("/opa/report").any { it.getString("status") == "shown" } }

        val click = shadowOf(notification.contentIntent).savedIntent
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        Robolectric.buildActivity(PageActivity::class.java, click).setup()
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(opened.toString(), opened.any { it.action == Intent.ACTION_VIEW && it.data == Uri.parse("https://example.com/event") })
        waitFor("the click report") { CloudTestServer.received("/opa/report").any { it.getString("status") == "clicked" } }
    }
}

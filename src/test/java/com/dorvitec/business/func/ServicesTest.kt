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
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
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

    /**
     * Every hidden settings key is "" here, so values of several types meet under one key, and SharePreUtils keeps
     * one store for the whole test process: each test starts and leaves that key as a fresh install has it.
     */
    @Before
    @After
    fun freshSharedSettingsKey() = SharePreUtils.getInstance().setStringValue("", null)

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * A token that an earlier activation stored, as the start reads it. In this process the activation stops at a
     * hidden service name (Utility.kt:44), which ends the Activator's thread, so Activator.updateToken cannot run here.
     */
    private fun storedToken(): String {
        val token = "token-" + System.nanoTime()
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, token)
        wwkk.token = token
        return token
    }

    /** Builds a page; WKBaseActivity keeps the FCM token under its hidden key "", where every data point reads a time (WKDPConfig.kt:70). */
    private fun page(intent: Intent?) = Robolectric.buildActivity(PageActivity::class.java, intent).create()
        .also { freshSharedSettingsKey() }.start().postCreate(null).resume().visible()

    /** The push's keys are hidden strings (""), so the payload is read under its first key: the page to open in the web view. */
    @Test
    fun aPushIntentIsDispatchedByTheActivity() {
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        val push = Intent(app, PageActivity::class.java).putExtra("", "https://example.com/event")
        page(push)
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(opened.toString(), opened.any {
            it.component?.className == DefaultWebviewActivity::class.java.name &&
                it.getStringExtra(DefaultWebviewActivity.EXTRA_STRING_URL) == "https://example.com/event"
        })
    }

    @Test
    fun tokenCheckStartsAnActivationUntilThereIsAToken() {
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, null)
        assertFalse(TokenProvider.checkToken(app))
        assertTrue(Activator.getInstance(app).isActivating)
        storedToken()
        assertTrue(TokenProvider.checkToken(app))
    }

    @Test
    fun dataPointIsRecordedAndSentWithTheToken() {
        val token = storedToken()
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

    /** What a page's resume reports (WKBaseActivityLifecycleCallback.recordActiveInfo): the daily-active user, and the same from the page. */
    @Test
    fun dailyActiveUserIsReportedWithTheToken() {
        val token = storedToken()
        val before = CloudTestServer.received("/active").size
        wwkk.dp().openActiveRecord()
        wwkk.dp().openRdauActiveRecord("PageActivity")
        waitFor("both daily-active reports") {
            val reports = CloudTestServer.received("/active").drop(before).filter { it.getString("token") == token }
            reports.any { it.getString("referer") == "" } && reports.any { it.getString("referer") == "PageActivity" }
        }
    }

    /**
     * The start cannot register the tracer: its settings keys are hidden (""), so the session id that it keeps under
     * one of them is read back where a duration was written (AppTracerImpl.kt:418) and the next start fails. Registered
     * here as the start would, once.
     */
    @Test
    fun pageAndAppSessionAreTracedThroughAnActivitysLife() {
        wwkk.tracer().register(app)
        try {
            val page = Robolectric.buildActivity(Activity::class.java).setup()
            assertEquals("Activity", wwkk.tracer().topActivity)
            val session = wwkk.tracer().appSessionId
            assertTrue(session.isNotEmpty() && wwkk.tracer().pageSessionId.isNotEmpty())
            page.pause().stop()
            assertTrue(wwkk.tracer().isApplicationInBackground())
            assertEquals("", wwkk.tracer().pageSessionId)
            assertEquals(session, wwkk.tracer().appSessionId)
        } finally {
            wwkk.tracer().unregister(app)
        }
    }

    @Test
    fun deferredDeepLinkIsHandledOnce() {
        waitFor("the deferred link") { wwkk.applink().getTargetUri() != null }
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        assertTrue(wwkk.applink().handleDeferredDeepLink(app))
        assertEquals(Uri.parse("gmm://level/7"), shadowOf(app).nextStartedActivity.data)
        assertFalse(wwkk.applink().handleDeferredDeepLink(app))
    }

    @Test
    fun opaPushIsShownAndItsClickOpensItsLink() {
        val launcher = ComponentName(app, PageActivity::class.java)
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        storedToken()
        CloudTestServer.pushWaiting = true
        wwkk.opa().setUserId("player-1")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor("the push notification") { shadowOf(manager).allNotifications.isNotEmpty() }
        val notification = shadowOf(manager).allNotifications.last()
        assertEquals("Gold rush", shadowOf(notification).contentTitle)
        waitFor("the show report") { CloudTestServer.received("/opa/report").any { it.getString("status") == "shown" } }

        val click = shadowOf(notification.contentIntent).savedIntent
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        page(click)
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(opened.toString(), opened.any { it.action == Intent.ACTION_VIEW && it.data == Uri.parse("https://example.com/event") })
        waitFor("the click report") { CloudTestServer.received("/opa/report").any { it.getString("status") == "clicked" } }
    }
}

package com.dorvitec.business.func

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import com.cloud.server.CloudServer
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.func.firebase.push.Handleable
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        fun servers() {
            CloudServer.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /** Every hidden settings key is "" here: values of several types meet under it (each app starts with it empty). */
    private fun freshSharedSettingsKey() = SharePreUtils.getInstance().setStringValue("", null)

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
            CloudServer.received("/dp").any { upload ->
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
        val before = CloudServer.received("/active").size
        wwkk.dp().openActiveRecord()
        wwkk.dp().openRdauActiveRecord("PageActivity")
        waitFor("both daily-active reports") {
            val reports = CloudServer.received("/active").drop(before).filter { it.getString("token") == token }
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

    /** A/B diversion through an activated app's start (its token stored): the experiments' parameters answer. */
    @Test
    fun abTestDivertsOnceATokenIsThereAndAnswersTheExperimentsParameters() {
        CloudServer.experiment("new_shop", "exp_new_shop", JSONObject().put("color", "blue"))
        wwkk.abtest().triggerDiversion("new_shop")
        storedToken()
        wwkk.abtest().init()
        waitFor("the diversion") { wwkk.abtest().belongsToExperiment("exp_new_shop") }
        assertTrue(CloudServer.received("/abtest/diversion").isNotEmpty())
        assertEquals("blue", wwkk.abtest().getParamStringValue("color", "red"))
        assertEquals("fallback", wwkk.abtest().getParamStringValue("size", "fallback"))
        assertTrue(wwkk.abtest().getExperimentMark().split(",").contains("exp_new_shop"))
    }

    /** The first daily-active report starts AppsFlyer's tracking with the account's dev key: its attribution comes back. */
    @Test
    fun appsFlyerAnswersTheInstallsAttribution() {
        wwkk.appsflyer().activate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Organic", wwkk.appsflyer().afConversionData?.get("af_status"))
    }

    /** The Graph server's deferred link for this installation's advertiser id, asked for as the start asks. */
    @Test
    fun deferredDeepLinkIsHandledOnce() {
        val link = Uri.parse("gmm://level/" + System.nanoTime())
        CloudServer.appLink(AdvertisingIdClient.getAdvertisingIdInfo(app).id!!, link.toString())
        wwkk.applink().init()
        waitFor("the deferred link") { wwkk.applink().getTargetUri() == link }
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        assertTrue(wwkk.applink().handleDeferredDeepLink(app))
        assertEquals(link, shadowOf(app).nextStartedActivity.data)
        assertFalse(wwkk.applink().handleDeferredDeepLink(app))
    }

    @Test
    fun opaPushIsShownAndItsClickOpensItsLink() {
        val launcher = ComponentName(app, PageActivity::class.java)
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        storedToken()
        CloudServer.push(JSONObject().put("push_id", "p1").put("batch_id", "b1").put("data_type", "RECOMMEND_ANDROID_PUSH_SCHEMA_V1")
            .put("push_channel", "opa").put("push_source", "server").put("custom", "")
            .put("payload", JSONObject().put("title", "Gold rush").put("content", "Double gold today")
                .put("action_type", 2).put("action_url", "https://example.com/event")))
        wwkk.opa().setUserId("player-1")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor("the push notification") { shadowOf(manager).allNotifications.isNotEmpty() }
        val notification = shadowOf(manager).allNotifications.last()
        assertEquals("Gold rush", shadowOf(notification).contentTitle)
        waitFor("the show report") { CloudServer.received("/opa/report").any { it.getString("status") == "shown" } }

        val click = shadowOf(notification.contentIntent).savedIntent
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        page(click)
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(opened.toString(), opened.any { it.action == Intent.ACTION_VIEW && it.data == Uri.parse("https://example.com/event") })
        waitFor("the click report") { CloudServer.received("/opa/report").any { it.getString("status") == "clicked" } }
    }
}

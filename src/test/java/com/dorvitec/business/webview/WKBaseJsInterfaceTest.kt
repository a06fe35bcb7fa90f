package com.dorvitec.business.webview

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.dorvitec.business.func.record.dp.DPManager
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import com.gold.miner.mania.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class WKBaseJsInterfaceTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Opens a page the way the app does and returns the page's bridge and screen. */
    private fun openPage(): Pair<WKBaseJsInterface, DefaultWebviewActivity> {
        // The opener only records a start intent, and the activity is built from that intent so
        // that it receives the same URL extras.
        wwkk.webview().open("https://example.com/page")
        val started = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(DefaultWebviewActivity::class.java, started).setup().get()
        val web = shadowOf(activity.webview)
        // The activity itself is registered under an empty interface name, apart from the bridge
        // returned below.
        assertSame(activity, web.getJavascriptInterface(""))
        return web.getJavascriptInterface(WebViewManager.JS_INTERFACE_NAME) as WKBaseJsInterface to activity
    }

    @Test
    fun pagesOpenedByTheAppReachTheBridge() {
        // Set before the page opens; the bridge must report this exact token back.
        wwkk.token = "app-token"
        val bridge = openPage().first
        assertEquals(app.getString(R.string.app_name), bridge.getAppName())
        assertEquals("app-token", bridge.getWwkkToken())
        // The bridge reports this fixed channel code for the build under test.
        assertEquals("googleplay", bridge.getChannelCode())
        assertEquals(app.packageName, bridge.getPackageName())
    }

    @Test
    fun bridgeKeepsSettingsAndLooksUpStrings() {
        val bridge = openPage().first
        // An unset key reads back as empty text, not null, and a set key reads back unchanged.
        assertEquals("", bridge.getKey("page_key"))
        bridge.setKey("page_key", "v1")
        assertEquals("v1", bridge.getKey("page_key"))
        // A qualified name finds the resource whatever the default type.
        assertEquals(app.getString(R.string.app_name), bridge.getNativeString("string/app_name"))
        // A qualified name that matches no resource gives empty text instead of throwing.
        assertEquals("", bridge.getNativeString("string/no_such_string"))
    }

    @Test
    fun bridgeRecordsEventsGivenAsJsonOrAsOneValue() {
        val records = mutableListOf<Pair<String, Map<*, *>>>()
        // A dynamic proxy stands in for DPManager. It keeps only two-argument record calls whose
        // second argument is a map, and answers every call with null.
        wwkk.Ext.setDPManager(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DPManager::class.java)) { _, method, args ->
            if (method.name == "record" && args.size == 2 && args[1] is Map<*, *>) records += args[0] as String to args[1] as Map<*, *>
            null
        } as DPManager)
        val bridge = openPage().first

        // Four inputs, in order: a JSON object, empty text, text that is not JSON, and a key with
        // its value given separately.
        bridge.record("json", "{\"level\":3,\"mode\":\"hard\"}")
        bridge.record("empty", "")
        bridge.record("broken", "level=3")
        bridge.record("one", "level", "4")

        // The map equals one holding the Int 3, so the bridge turns the JSON number into an
        // integer rather than a Double.
        assertEquals(mapOf("level" to 3, "mode" to "hard"), records[0].second)
        // Empty text records the event with an empty map rather than failing.
        assertEquals(emptyMap<String, Any>(), records[1].second)
        // Text that is not JSON is kept whole.
        assertEquals(listOf("level=3"), records[2].second.values.toList())
        // The three-argument form records the event name with a one-entry map from key to value.
        assertEquals("one" to mapOf("level" to "4"), records[3])
    }

    @Test
    fun bridgeOpensPagesAndAppsAndShowsToasts() {
        val (bridge, activity) = openPage()
        // A new tab starts another DefaultWebviewActivity, with the URL passed as its string
        // extra.
        bridge.openInNewTab("https://example.com/other")
        val page = shadowOf(app).nextStartedActivity
        assertEquals(DefaultWebviewActivity::class.java.name, page.component!!.className)
        assertEquals("https://example.com/other", page.getStringExtra(DefaultWebviewActivity.EXTRA_STRING_URL))

        val other = ComponentName("com.example.other", "com.example.other.Main")
        // The package manager can build a launch intent only for an activity with a MAIN and
        // LAUNCHER filter, so both are registered.
        shadowOf(app.packageManager).addActivityIfNotPresent(other)
        shadowOf(app.packageManager).addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        assertTrue(bridge.launchApp("com.example.other"))
        // The launch is started from the page's activity, not from the application.
        assertEquals(other, shadowOf(activity).nextStartedActivity.component)
        // A package with no launchable activity gives false instead of throwing.
        assertFalse(bridge.launchApp("com.example.absent"))

        bridge.showToast("saved")
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
    }
}

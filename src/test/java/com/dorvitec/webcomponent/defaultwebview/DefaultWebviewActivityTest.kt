/*
 * Runs DefaultWebviewActivity with a test setting whose callback appends each lifecycle
 * notification to events. The first test checks the initial load, reload, toolbar back, a token
 * update and destruction. The second opens the page through wwkk and checks that a token update
 * reloads the page with the token appended, replacing any earlier one.
 */
package com.dorvitec.webcomponent.defaultwebview

import android.content.Intent
import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefaultWebviewActivityTest {
    private val url = "https://example.com/help"
    /**
     * Each callback appends its own name, so the list holds lifecycle notifications in the order
     * they arrived.
     */
    private val events = mutableListOf<String>()

    private val setting = object : ExtendsWebComponent.IWebViewSetting {
        override fun getToken() = "tok"
        override fun getCallback() = object : ExtendsWebComponentCallBack {
            override fun onOpened(activity: DefaultWebviewActivity, webView: WebView) { events += "opened" }
            override fun onLoaded() { events += "loaded" }
            override fun onWebviewPaused() { events += "paused" }
            override fun onWebviewResume() { events += "resumed" }
            override fun onWebviewDestroyed() { events += "destroyed" }
        }
    }

    /**
     * setup runs create, start, resume and the visible step, which is why opened and resumed are
     * already recorded before any test step.
     */
    private fun open() = Robolectric.buildActivity(
        DefaultWebviewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DefaultWebviewActivity::class.java)
            .putExtra(DefaultWebviewActivity.EXTRA_STRING_URL, url)
    ).setup()

    @After
    fun clearSetting() = ExtendsWebComponent.getInst().setWebviewSetting(null)

    @Test
    fun opensTheUrlReloadsGoesBackAndPassesTheTokenOn() {
        ExtendsWebComponent.getInst().setWebviewSetting(setting)
        val controller = open()
        val activity = controller.get()
        val web = shadowOf(activity.webview)
        assertSame(activity, web.getJavascriptInterface(""))
        // The URL extra from the intent is loaded as the first page.
        assertEquals(url, web.lastLoadedUrl)
        assertEquals(listOf("opened", "resumed"), events)

        activity.findViewById<ImageButton>(R.id.reload_web_btn)!!.performClick()
        // The reload button calls reload on the WebView exactly once.
        assertEquals(1, web.reloadInvocations)

        // With no page to go back to, the toolbar's back closes the screen.
        val toolbar = activity.findViewById<Toolbar>(R.id.webcomponent_toolbar)!!
        // The back button has no id, so it is found among the toolbar's children by its content
        // description.
        val back = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .first { it.contentDescription == activity.getString(R.string.webcomponent_back) }
        back.performClick()
        assertTrue(activity.isFinishing)

        // A token handed to the component reaches the open page: the page is loaded again with it.
        ExtendsWebComponent.getInst().updateToken("tok")
        // Only the prefix and suffix are checked here; the second test pins the exact result as
        // the URL followed by the token.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith(url) && web.lastLoadedUrl.endsWith("tok"))

        controller.pause().stop().destroy()
        // Destroying the screen must leave destroyed as the final notification.
        assertEquals("destroyed", events.last())
    }

    @Test
    fun wwkkWebviewOpensThePageWithTheAppsToken() {
        // The app's opener only queues a start intent, so the activity is built from that intent
        // by hand.
        wwkk.webview().open(url)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(DefaultWebviewActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(DefaultWebviewActivity::class.java, started).setup().get()
        val web = shadowOf(activity.webview)
        assertEquals(url, web.lastLoadedUrl)

        wwkk.token = "app-token"
        // The token is read back from the component's current setting, and the reload shows that
        // it equals wwkk.token.
        ExtendsWebComponent.getInst().updateToken(ExtendsWebComponent.getInst().webviewSetting.token)
        assertEquals(url + "app-token", web.lastLoadedUrl)
        // A later update replaces the token in the page's address rather than adding another.
        ExtendsWebComponent.getInst().updateToken("app-token")
        assertEquals(url + "app-token", web.lastLoadedUrl)
    }
}

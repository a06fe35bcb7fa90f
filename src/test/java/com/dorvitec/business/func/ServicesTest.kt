package com.dorvitec.business.func

import android.content.Intent
import android.os.Looper
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.func.firebase.push.Handleable
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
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

    /** The push's keys are hidden strings (""), so the payload is read under its first key: the page to open in the web view. */
    @Test
    fun aPushIntentIsDispatchedByTheActivity() {
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        val push = Intent(app, PageActivity::class.java).putExtra("", "https://example.com/event")
        Robolectric.buildActivity(PageActivity::class.java, push).setup()
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(opened.toString(), opened.any {
            it.component?.className == DefaultWebviewActivity::class.java.name &&
                it.getStringExtra(DefaultWebviewActivity.EXTRA_STRING_URL) == "https://example.com/event"
        })
    }
}

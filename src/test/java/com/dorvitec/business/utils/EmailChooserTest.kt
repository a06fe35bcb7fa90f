/*
 * Tests EmailChooser's dialog: it lists the apps that resolve its mail query intent, and when one
 * is picked it starts a mail to that package and closes. The mail's text carries the package name,
 * the token and the additional info. With no such app it shows the feedback error toast followed
 * by the address and starts nothing.
 */
package com.dorvitec.business.utils

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvitec.business.R
import com.dorvitec.business.wwkk
import com.gold.miner.mania.StringFog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmailChooserTest {
    private val app = RuntimeEnvironment.getApplication()
    private val email = "help@example.com"

    /** The mail intent as EmailChooser queries it (its action and URI are hidden strings). */
    private fun mailApp(pkg: String, label: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply {
            packageName = pkg
            // Each entry names its package, a compose activity and the label that the list row
            // shows.
            name = "$pkg.Compose"
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        }
    }

    @Test
    fun listsTheMailAppsAndSendsTheFeedbackMailToTheChosenOne() {
        val query = Intent(StringFog.decrypt(""), Uri.parse(StringFog.decrypt("")))
        // Registered for the query the chooser makes, so both apps come back as its list entries.
        shadowOf(app.packageManager).addResolveInfoForIntent(query, listOf(mailApp("com.mail.a", "Mail A"), mailApp("com.mail.b", "Mail B")))
        wwkk.token = "tok-1"

        val chooser = EmailChooser(app, email)
        chooser.setAdditionalInfo("extra-info")
        chooser.show()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_view)!!
        // A RecyclerView creates its view holders only on layout, so it is measured and laid out
        // at phone size before a row is looked up.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.adapter!!.itemCount)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Mail B", second.findViewById<TextView>(R.id.appName)!!.text.toString())

        // Clicking the second row targets com.mail.b; idling the main looper lets the activity
        // start and the dialog's dismissal run.
        second.performClick()
        ShadowLooper.idleMainLooper()
        val sent = shadowOf(app).nextStartedActivity
        assertEquals("com.mail.b", sent.`package`)
        // The extras' keys are hidden strings, so the address, subject and body share one key and the body is kept.
        val body = sent.extras!!.keySet().map { sent.extras!!.get(it) }.filterIsInstance<String>().joinToString("\n")
        assertTrue(body, body.contains(app.packageName) && body.contains("tok-1") && body.contains("extra-info"))
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun withNoMailAppItShowsTheFeedbackError() {
        // No resolve info is registered in this test, so the query finds no app.
        EmailChooser(app, email).show()
        assertEquals(app.getString(R.string.feedback_error) + " " + email, ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}

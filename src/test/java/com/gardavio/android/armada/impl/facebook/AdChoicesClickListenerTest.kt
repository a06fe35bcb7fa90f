/*
 * Checks that AdChoicesClickListener opens its link as a view intent in a new task, and that a
 * click is absorbed without error when no activity can handle the intent.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.Intent
import android.net.Uri
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdChoicesClickListenerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun clickOpensTheLinkInANewTask() {
        // The listener is given the application context and a fresh View, then clicked directly.
        AdChoicesClickListener("https://example.test/adchoices", app).onClick(View(app))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Uri.parse("https://example.test/adchoices"), intent.data)
        // Masking with NEW_TASK checks only that bit, which must be set to start an activity from
        // a context that is not an Activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun clickWithNothingToOpenItIsSwallowed() {
        // With checkActivities(true), Robolectric throws when no activity resolves an intent. The
        // test passes only if the listener catches that exception and starts nothing.
        shadowOf(app).checkActivities(true)
        AdChoicesClickListener("https://example.test/adchoices", app).onClick(View(app))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

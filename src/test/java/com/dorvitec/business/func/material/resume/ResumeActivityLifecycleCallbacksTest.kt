/*
 * Checks that ResumeActivityLifecycleCallbacks reports every activity start, reports background
 * only when the last started activity stops, and reports foreground when an activity restarts from
 * background.
 */
package com.dorvitec.business.func.material.resume

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResumeActivityLifecycleCallbacksTest {
    private val events = mutableListOf<String>()
    private val callbacks = ResumeActivityLifecycleCallbacks().apply {
        // The listener records each callback by name, so the sequence can be compared as a list.
        onStatusChangeListneer = object : ResumeActivityLifecycleCallbacks.OnStatusChangeListener {
            override fun onApplicationBackground(act: Activity) { events += "background" }
            override fun onApplicationForeground(act: Activity) { events += "foreground" }
            override fun onActivityStarted(act: Activity) { events += "started" }
        }
    }

    @Test
    fun reportsBackgroundWhenTheLastActivityStopsAndForegroundOnReturn() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(callbacks)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        // Trace: first and second start give two started events; first stopping leaves second
        // running, so there is no background yet; second stopping reports background; its restart
        // reports started, then foreground.
        val second = Robolectric.buildActivity(Activity::class.java).create().start()
        first.pause().stop()
        assertEquals(listOf("started", "started"), events)
        second.stop()
        assertEquals("background", events.last())
        second.restart()
        assertEquals(listOf("started", "started", "background", "started", "foreground"), events)
    }
}

/*
 * Collects, in order, the events that ImpressionMonitor.instance sends to its java.util.Observer
 * subscribers once TestHost.start has run. One test walks an activity through its lifecycle and
 * checks which hash each event records and which fill status it reports. The other sends
 * screen-off and user-present broadcasts and checks how they change the click and close states of
 * the events that follow.
 */
package com.gardavio.android.armada.sdk.impression

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.gardavio.android.armada.TestHost
import com.gardavio.android.armada.sdk.impression.ImpressionMonitor.ImpressionEvent
import com.gardavio.android.armada.sdk.impression.ImpressionMonitor.ImpressionStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Observer

/** The impression monitor that Armada's start sets watching the host's activities and screen. */
@RunWith(RobolectricTestRunner::class)
class ImpressionMonitorTest {
    private val events = mutableListOf<ImpressionEvent>()
    /**
     * The cast expects each notified argument to be an ImpressionEvent, and any other type would
     * throw here.
     */
    private val observer = Observer { _, event -> events += event as ImpressionEvent }

    /**
     * The observer is added as each test instance is built, after the host starts, and tearDown
     * removes it so this list stops receiving events.
     */
    init {
        TestHost.start()
        ImpressionMonitor.instance.addObserver(observer)
    }

    @After
    fun tearDown() = ImpressionMonitor.instance.deleteObserver(observer)

    @Test
    fun activityEventsNameTheActivityTheyConcern() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val hash = controller.get().hashCode()
        // Robolectric's setup runs create through resume, yet only the started and resumed events
        // are expected.
        assertEquals(listOf(ImpressionMonitor.EVENT_STARTED, ImpressionMonitor.EVENT_RESUMED), events.map { it.kind })
        assertEquals(hash, events.last().getRecordActivityHash())
        assertEquals(hash, events.last().activeCode())
        assertEquals(ImpressionStatus.fillActive(), events.last().fillStatus())

        // After pause the activity's hash is carried as the click hash, and the active code drops
        // to 0.
        controller.pause()
        assertEquals(hash, events.last().getClickActivityHash())
        assertEquals(0, events.last().activeCode())
        // After stop and destroy, the last event names the activity through getActivityHash and
        // reports fill inactive, while requestPage keeps the name "Activity".
        controller.stop().destroy()
        assertEquals(hash, events.last().getActivityHash())
        assertEquals(ImpressionStatus.fillInactive(), events.last().fillStatus())
        assertEquals("Activity", ImpressionMonitor.instance.requestPage)
    }

    @Test
    fun screenOffAndUnlockChangeTheStatesOfLaterEvents() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // last event is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ImpressionMonitor.EVENT_SCREEN_OFF, events.last().kind)
        assertEquals(ImpressionStatus.clickInactive(), events.last().clickStatus())
        assertEquals(ImpressionStatus.closeInactive(), events.last().closeStatus())

        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        controller.pause()
        // With the screen off, pausing does not record the activity's hash as the click hash, and
        // it stays 0.
        assertEquals(0, events.last().getClickActivityHash())

        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        shadowOf(Looper.getMainLooper()).idle()
        // Unlocking puts the close state back to active.
        assertEquals(ImpressionStatus.closeActive(), events.last().closeStatus())
    }
}

/*
 * Checks that ActivityFinishHandler finishes its activity only once the delay has fully passed,
 * and not at all when cancelled first. The clock is advanced by hand on the paused main looper.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivityFinishHandlerTest {
    /**
     * The paused main looper runs posted work only when the test advances its clock.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun finishesTheActivityAfterTheDelay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityFinishHandler(activity).postFinish(1000)
        // At 999 of 1000 ms the finish has not run; the final millisecond triggers it.
        looper.idleFor(Duration.ofMillis(999))
        assertFalse(activity.isFinishing)
        looper.idleFor(Duration.ofMillis(1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelledFinishDoesNotHappen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val handler = ActivityFinishHandler(activity)
        handler.postFinish(1000)
        // Cancelling before the delay ends removes the finish, so even five seconds later the
        // activity stays open.
        handler.cancelFinish()
        looper.idleFor(Duration.ofSeconds(5))
        assertFalse(activity.isFinishing)
    }
}

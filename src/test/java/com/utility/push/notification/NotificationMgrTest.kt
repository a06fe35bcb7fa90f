/*
 * Follows the daily local notification from start to click. The start has queued unique work,
 * which WorkManager hands to the system job scheduler. The test runs the work at once and waits
 * for it to succeed. It checks the posted notification and its tap intent, then opens the launcher
 * activity with that intent and reads where NotificationMgr says the app was entered from.
 */
package com.utility.push.notification

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.background.systemjob.SystemJobService
import com.dorvitec.business.func.RecordedAds
import com.gold.miner.mania.LaunchActivity
import com.gold.miner.mania.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotificationMgrTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startSchedulesTheNotificationItsJobPostsItAndItsClickIsHandled() {
        // The app's launcher activity is what the notification opens.
        val launcher = ComponentName(app, LaunchActivity::class.java)

        // The app's start scheduled it.
        val work = NotificationWork.EVERYDAY
        // Reads the work info afresh on each call, waiting up to 10 s. single() needs exactly one
        // work under the unique name.
        fun info() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(work.getId()).get(10, TimeUnit.SECONDS).single()
        val id = info().id.toString()
        // The system's job scheduler holds the work until the next 20:00.
        val job = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
            .single { it.extras.getString("EXTRA_WORK_SPEC_ID") == id }
        assertEquals(SystemJobService::class.java.name, job.service.className)
        // Any wait from 1 ms to a day passes, so the check holds whatever the clock says. At
        // 19:00, for example, the wait would be one hour.
        assertTrue(job.minLatencyMillis in 1..TimeUnit.DAYS.toMillis(1))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(notifications.allNotifications.isEmpty())

        // The job's time has come: SystemJobService starts the work.
        WorkManagerImpl.getInstance(app).startWork(id)
        val deadline = System.currentTimeMillis() + 10_000
        // The loop stops on success or after 10 s. A time-out does not fail here; it shows up in
        // the checks below.
        while (info().state != WorkInfo.State.SUCCEEDED && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // This is null if the work posted nothing under this id, and the next line then fails.
        val posted = notifications.getNotification(work.getNotificationId())
        assertEquals(app.getString(R.string.push_everyday_body), shadowOf(posted).contentText)
        assertTrue(posted.contentIntent.isImmutable)
        // savedIntent is the Intent that the PendingIntent was made with.
        val opened = shadowOf(posted.contentIntent).savedIntent
        assertEquals(launcher, opened.component)
        // the splash's data points read the hidden key "" as a time, where the page has just put the FCM token
        RecordedAds.record()
        // Only create() runs, since the checks below need nothing after onCreate.
        Robolectric.buildActivity(LaunchActivity::class.java, opened).create()
        assertEquals(NotificationMgr.FROM_LOCAL_NOTI, NotificationMgr.appEnterStatus)
        assertEquals(work.getType(), NotificationMgr.appEnterTypeArg)
    }
}

package com.utility.push.notification

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.gold.miner.mania.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotificationMgrTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun scheduledNotificationIsPostedByItsWorkerAndItsClickIsHandled() {
        // The app's launcher activity is what the notification opens.
        val launcher = ComponentName(app, "com.gold.miner.mania.LaunchActivity")
        WorkManager.initialize(app, Configuration.Builder().build())

        NotificationMgr.schedule(app, NotificationWork.EVERYDAY)

        val manager = WorkManagerImpl.getInstance(app)
        val infos = manager.getWorkInfosForUniqueWork(NotificationWork.EVERYDAY.getId()).get()
        assertEquals(1, infos.size)
        // Room reads off the main thread.
        val spec = Executors.newSingleThreadExecutor().submit(Callable {
            manager.workDatabase.workSpecDao().getWorkSpec(infos[0].id.toString())
        }).get()
        assertEquals(NotificationWorker::class.java.name, spec.workerClassName)
        assertTrue(spec.initialDelay in 1..TimeUnit.DAYS.toMillis(1))

        // The work's time has come: run its worker on the input it was given.
        val params = WorkerParameters(
            java.util.UUID.fromString(spec.id), spec.input, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            Executor { it.run() }, manager.workTaskExecutor, manager.configuration.workerFactory,
            WorkProgressUpdater(manager.workDatabase, manager.workTaskExecutor),
            WorkForegroundUpdater(manager.workDatabase, manager.processor, manager.workTaskExecutor)
        )
        assertTrue(NotificationWorker(app, params).doWork() is androidx.work.ListenableWorker.Result.Success)

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val posted = notifications.getNotification(NotificationWork.EVERYDAY.getNotificationId())
        assertEquals(app.getString(R.string.push_everyday_body), shadowOf(posted).contentText)

        val opened = shadowOf(posted.contentIntent).savedIntent
        assertEquals(launcher, opened.component)
        var handled = false
        NotificationMgr.handleNotificationClickEvent(app, opened) { handled = true }
        assertTrue(handled)
        assertEquals(NotificationMgr.FROM_LOCAL_NOTI, NotificationMgr.appEnterStatus)
        assertEquals(NotificationWork.EVERYDAY.getType(), NotificationMgr.appEnterTypeArg)
    }
}

package com.gold.miner.mania

import android.app.job.JobScheduler
import android.content.Context
import com.dorvitec.business.wwkk
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric, its host here: Robolectric builds the Application that the
 * manifest names, as a device would, and runs its onCreate; this prints what the start set going.
 * Run: mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name} (process ${app.packageName})")
        println("wwkk: status ${wwkk.initStatus()}, channel ${wwkk.channelCode}, debug ${wwkk.isDebug}, account ${wwkk.account().pkg}")
        generateSequence { shadowOf(app).nextStartedService }.forEach { println("service started: ${it.component?.className}") }
        (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
            .forEach { println("job scheduled: ${it.service.className}") }
        shadowOf(app).registeredReceivers.forEach { println("receiver registered: ${it.broadcastReceiver.javaClass.name}") }
    }
}

package com.gold.miner.mania

import android.app.Activity
import android.app.job.JobScheduler
import android.content.Context
import android.os.Looper
import com.cloud.server.CloudServer
import com.dorvitec.business.wwkk
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric, its host here: this starts the business server's stand-in and points
 * the app at it, then Robolectric builds the Application that the manifest names, as a device would, and
 * runs its onCreate; this prints what the start set going, then opens the launcher activity (the splash
 * with its countdown) until it hands on to the main screen.
 * Run: mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            println("business server (stand-in): ${CloudServer.start()}")
        }
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name} (process ${app.packageName})")
        println("wwkk: status ${wwkk.initStatus()}, channel ${wwkk.channelCode}, debug ${wwkk.isDebug}, account ${wwkk.account().pkg}")
        generateSequence { shadowOf(app).nextStartedService }.forEach { println("service started: ${it.component?.className}") }
        (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
            .forEach { println("job scheduled: ${it.service.className}") }
        shadowOf(app).registeredReceivers.forEach { println("receiver registered: ${it.broadcastReceiver.javaClass.name}") }
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<out Activity>, launcher).setup()
        println("screen: ${splash.get().javaClass.name}")
        for (wait in 0 until 1000) {
            if (splash.get().isFinishing) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("screen: ${shadowOf(app).nextStartedActivity.component?.className}")
        splash.pause().stop().destroy()
    }
}

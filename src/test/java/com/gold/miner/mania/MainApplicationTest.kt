/*
 * Checks under Robolectric what the app's start left behind. Each test takes the Application that
 * Robolectric built, after its onCreate has run, and reads the state that the start set up: the
 * wwkk library, the daemon configurations, the job scheduler, the registered receivers and the
 * account config. The tests set nothing up themselves.
 */
package com.gold.miner.mania

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import com.dorvitec.business.atc.WKBaseBatteryReceiver
import com.dorvitec.business.dpro.WKBaseDproReceiver
import com.dorvitec.business.dpro.WKBaseDproService
import com.dorvitec.business.dpro.WKBasePollingReceiver
import com.dorvitec.business.dpro.WKBasePollingService
import com.dorvitec.business.wwkk
import com.spore.common.dpro.basic.CommonJobService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    /**
     * The cast holds because the test application is a subclass of MainApplication.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun startInTheMainProcessSetsUpTheLibraryAndStartsThePollingService() {
        // The library must hold this very instance, not some other context.
        assertSame(app, wwkk.app())
        assertEquals(wwkk.WKBaseInitStatus.INITIALIZING, wwkk.initStatus())
        assertEquals("googleplay", wwkk.channelCode)
        // nextStartedService takes one started service off Robolectric's list on each call and
        // gives null once the list is empty, which ends the sequence. A service started without a
        // component fails here on !!.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        // The list of names is the failure message, so if the polling service is missing the
        // message shows what did start.
        assertTrue(started.toString(), WKBasePollingService::class.java.name in started)
    }

    @Test
    fun daemonConfigurationsAreHandedToTheDproLibrary() {
        val configurations = app.configurations!!
        assertEquals(WKBasePollingService::class.java.name, configurations.persistentConfig.serviceName)
        assertEquals(WKBasePollingReceiver::class.java.name, configurations.persistentConfig.receiverName)
        assertEquals(WKBaseDproService::class.java.name, configurations.daemonConfig.serviceName)
        assertEquals(WKBaseDproReceiver::class.java.name, configurations.daemonConfig.receiverName)
        assertEquals(CommonJobService::class.java.name, configurations.jobConfig!!.serviceName)
        // Only the start of the process name is fixed: it must begin with the application id, and
        // anything may follow.
        assertTrue(configurations.persistentConfig.processName.startsWith(MainApplication.APPLICATION_ID))
        val jobs = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
        // WorkManager's own jobs (local notifications) may be there too.
        assertEquals(1, jobs.count { it.service.className == CommonJobService::class.java.name })
    }

    @Test
    fun startRegistersTheBatteryReceiverForBatteryChanges() {
        // single() fails on no match and on more than one, so the start must register exactly one
        // battery receiver.
        val receivers = shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is WKBaseBatteryReceiver }
        assertTrue(receivers.single().intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED))
    }

    @Test
    fun accountConfigIsReadFromTheDataFileThatShipsWithTheApp() {
        val account = wwkk.account()
        assertEquals("com.gold.miner.mania", account.pkg)
        assertTrue(account.init!!.isAnticheat)
        assertEquals(3204, account.material!!.exit!!.davinciId)
        // Order counts: the list must hold strip first and incentive second.
        assertEquals(listOf("strip", "incentive"), account.material!!.others!!.map { it.type })
    }
}

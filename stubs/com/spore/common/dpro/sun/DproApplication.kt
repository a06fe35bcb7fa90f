package com.spore.common.dpro.sun

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

/**
 * Stands in for the maker's daemon ("dpro") library's Application base. The real library keeps its
 * processes alive with a native watchdog; this one, in the app's main process, starts the service of
 * each configuration the app hands it (which starts that service's process) and schedules the
 * configured job service to restart the persistent service every 15 minutes.
 */
open class DproApplication : Application() {

    var configurations: DproConfigurations? = null
        private set

    open fun getDproConfigurations(): DproConfigurations? = null

    override fun onCreate() {
        super.onCreate()
        val configurations = getDproConfigurations() ?: return
        this.configurations = configurations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Application.getProcessName() != packageName) return
        startConfiguredService(this, configurations.persistentConfig)
        startConfiguredService(this, configurations.daemonConfig)
        val job = configurations.jobConfig
        if (job != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            scheduler.schedule(JobInfo.Builder(JOB_ID, ComponentName(packageName, job.serviceName))
                .setPeriodic(15 * 60 * 1000L).build())
        }
    }

    companion object {
        const val JOB_ID = 0x5d0

        fun startConfiguredService(context: Context, configuration: DproConfigurations.DproConfiguration) {
            try {
                context.startService(Intent().setComponent(ComponentName(context.packageName, configuration.serviceName)))
            } catch (e: IllegalStateException) {
                Log.w("dpro", "cannot start ${configuration.serviceName}: $e")
            }
        }
    }
}

package com.spore.common.dpro.basic

import android.app.job.JobParameters
import android.app.job.JobService
import com.spore.common.dpro.sun.DproApplication

/** Stands in for the maker's daemon library's job service: each run restarts the persistent service. */
class CommonJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        (application as? DproApplication)?.configurations?.let {
            DproApplication.startConfiguredService(this, it.persistentConfig)
        }
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}

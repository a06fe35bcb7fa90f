/*
 * WorkManager worker that reads an enum constant name from its input, finds the matching
 * NotificationWork and shows that notification through NotificationMgr.
 */
package com.utility.push.notification

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/** Shows the local notification that [NotificationMgr.schedule] named in its input. */
class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // A missing `work_name` or a name matching no constant ends the work as a failure, with
        // nothing shown.
        val name = inputData.getString("work_name") ?: return Result.failure()
        val work = NotificationWork.values().firstOrNull { it.name == name } ?: return Result.failure()
        NotificationMgr.showNotification(applicationContext, work)
        return Result.success()
    }
}

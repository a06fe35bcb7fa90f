/*
 * Schedules local notifications for a set time of day through WorkManager, shows them, and records
 * how the app was launched. scheduleAll first creates the notification channel, then enqueues one
 * delayed one-time request per NotificationWork value, each carrying the work's name as input
 * data. showNotification posts on that channel and attaches a launch intent tagged with
 * local-notification extras. handleNotificationClickEvent later reads those extras back to set
 * appEnterStatus and appEnterTypeArg, and passes any other intent to PushMgr.
 */
package com.utility.push.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.gold.miner.mania.R
import com.utility.push.PushMgr
import com.utility.push.record.RecordUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

object NotificationMgr {
    private const val EXTRA_IS_LOCAL_NOTIFICATION = "IS_LOCAL_NOTIFICATION"
    private const val EXTRA_NOTIFICATION_TYPE = "NOTIFICATION_TYPE"

    const val NORMAL = 1
    const val FROM_REMOTE_NOTI = 2
    const val FROM_LOCAL_NOTI = 3

    var debug = false

    var appEnterStatus = NORMAL // 当前应用的进入状态，如果是推送进入，就是2.

    /**
     * Holds the notification type from a tapped local notification, or an empty string when the
     * intent carried none.
     */
    var appEnterTypeArg = ""

    fun scheduleAll(appContext: Context) {
        checkNotificationChannel(appContext)
        NotificationWork.values().forEach { schedule(appContext, it) }
    }

    fun schedule(appContext: Context, work: NotificationWork) {
        val notificationWork = OneTimeWorkRequest.Builder(NotificationWorker::class.java)
            .setInitialDelay(getDelayTime(work.getHour(), work.getMinute()), TimeUnit.MILLISECONDS)
            .setInputData(workDataOf("work_name" to work.name))
            .build()

        // Unique work is keyed by the work's id, and REPLACE drops any pending request with that
        // id. Calling schedule again therefore restarts the delay instead of queueing a second
        // notification.
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            work.getId(),
            ExistingWorkPolicy.REPLACE,
            notificationWork
        )
    }

    fun handleNotificationClickEvent(
        context: Context, intent: Intent?,
        function: (() -> Unit)? = null
    ) {
        // A null intent changes nothing and does not run the callback.
        if (intent != null) {
            if (intent.getBooleanExtra(EXTRA_IS_LOCAL_NOTIFICATION, false)) {
                val type = intent.getStringExtra(EXTRA_NOTIFICATION_TYPE)
                // Records the click event and then the type on its own; a missing type extra is
                // passed on as null.
                RecordUtils.recordNotification(type, "normal", "click")
                RecordUtils.recordNotification(type)
                appEnterStatus = FROM_LOCAL_NOTI
                appEnterTypeArg = type ?: ""
                function?.invoke()
            } else {
                // The status update and the callback run inside the lambda handed to PushMgr, so
                // they happen only if PushMgr calls it.
                PushMgr.ins.handleNotificationClickEvent(context, intent) {
                    appEnterStatus = FROM_REMOTE_NOTI
                    function?.invoke()
                }
            }
        }
    }

    /**
     * 注意：不相同的通知请设置成不相同的notificationId
     */
    fun showNotification(appContext: Context, work: NotificationWork, ongoing: Boolean = false) {
        val title = appContext.getString(work.getTitleRes())
        val content = appContext.getString(work.getBodyRes())
        // The channel id must match the one created in checkNotificationChannel, or on Android O
        // and later the notification is not shown.
        NotificationCompat.Builder(appContext, "local_channel")
            .setContentTitle(title)// title
            .setContentText(content)
            .setSmallIcon(R.mipmap.ic_push)
            .setColor(ContextCompat.getColor(appContext, R.color.push_color))
            .setContentIntent(getContentIntent(appContext, work))
            .setOngoing(ongoing)
            .setAutoCancel(!ongoing)
            .let {
                val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE)
                        as? NotificationManager
                manager?.notify(work.getNotificationId(), it.build())
            }

        RecordUtils.recordNotification(work.getType(), "normal", "show")
    }

    private fun getContentIntent(context: Context, work: NotificationWork): PendingIntent? {
        // Returns null when the package has no launch activity, and the notification then has no
        // tap action.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        return intent?.let {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            it.putExtra(EXTRA_IS_LOCAL_NOTIFICATION, true)
            it.putExtra(EXTRA_NOTIFICATION_TYPE, work.getType())
            // Using the notification id as the request code keeps one PendingIntent per work.
            // FLAG_UPDATE_CURRENT refreshes its extras when that PendingIntent is reused.
            return PendingIntent.getActivity(
                context,
                work.getNotificationId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
            )
        }
    }

    private fun checkNotificationChannel(context: Context) {
        // Channels exist only from Android O on. Creating one again with the same id does not add
        // a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "local_channel",
                "everyday",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                    as? NotificationManager
            manager?.createNotificationChannel(channel)
        }
    }

    // Milliseconds until the next occurrence of hour:minute.
    private fun getDelayTime(hour: Int, minute: Int): Long {
        val notifyCalendar = Calendar.getInstance()
        notifyCalendar[Calendar.HOUR_OF_DAY] = hour
        notifyCalendar[Calendar.MINUTE] = minute
        notifyCalendar[Calendar.SECOND] = 0
        // For a target of 20:00 checked at 21:30, today's time has passed. The calendar moves to
        // 20:00 tomorrow, giving a delay of about 22.5 hours.
        if (notifyCalendar.timeInMillis <= System.currentTimeMillis()) {
            notifyCalendar.add(Calendar.DATE, 1) // 跨天通知
        }

        if (debug) {
            val pattern = "yyyy-MM-dd HH:mm:ss"
            Log.v(
                NotificationMgr::class.java.simpleName, "notification_time:" +
                        SimpleDateFormat(pattern).format(notifyCalendar.timeInMillis)
            )
        }
        return notifyCalendar.timeInMillis - System.currentTimeMillis()
    }

    fun prepareFreeDrawNotification() {
    }

    fun prepareFullKennelNotification() {
    }

    fun scheduleAmazonCardNotification() {
    }

    fun cleanAmazonCardNotification() {
    }

    fun cleanFullKennelNotification() {}
}

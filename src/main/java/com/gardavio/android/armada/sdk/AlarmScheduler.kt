/*
 * Sets and cancels one-shot alarms through the system AlarmManager, off the calling thread. Each
 * public call starts a fresh AsyncTask on DeviceInfoUtils.singleThreadExecutor with its arguments
 * passed by position. The alarm manager is looked up from ArmadaManager.sHostContext when the task
 * runs, so a null host context drops the request silently. Exceptions from AlarmManager are
 * printed and swallowed, so callers get no success or failure signal.
 */
package com.gardavio.android.armada.sdk

import android.app.AlarmManager
import android.app.PendingIntent
import android.os.AsyncTask
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gold.miner.mania.StringFog

open class AlarmScheduler {
    /**
     * Open so a replacement can be handed to AutoCacheManager.setAlarmScheduler; `at` is
     * wall-clock epoch milliseconds because the task uses RTC_WAKEUP.
     */
    open fun setAlarm(at: Long, pendingIntent: PendingIntent?) {
        val task: SetAlarmTask = SetAlarmTask()
        task.executeOnExecutor(DeviceInfoUtils.singleThreadExecutor, at, pendingIntent)
    }

    open fun cancelAlarm(pendingIntent: PendingIntent?) {
        CancelAlarmTask()
            .executeOnExecutor(DeviceInfoUtils.singleThreadExecutor, pendingIntent)
    }

    private inner class SetAlarmTask : AsyncTask<Any?, Any, Any?>() {
        override fun doInBackground(vararg params: Any?): Any? {
            // Arguments arrive in the order given to executeOnExecutor: time first, then the
            // intent.
            val at = params[0] as Long
            val pendingIntent = params[1] as PendingIntent
            val alarmManager = ArmadaManager.sHostContext?.
                getSystemService(StringFog.decrypt("")) as AlarmManager?
            if (alarmManager != null) {
                try {
                    // RTC_WAKEUP wakes the device when the alarm fires, and on API 19 and later
                    // set() lets the system deliver it inexactly.
                    alarmManager.set(
                        AlarmManager.RTC_WAKEUP,
                        at,
                        pendingIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }
    }

    private inner class CancelAlarmTask : AsyncTask<Any?, Any, Any?>() {
        override fun doInBackground(vararg params: Any?): Any? {
            val pendingIntent = params[0] as PendingIntent
            val alarmManager = ArmadaManager.sHostContext?.
                getSystemService(StringFog.decrypt("")) as AlarmManager?
            if (alarmManager != null) {
                try {
                    // Cancels every alarm whose PendingIntent matches this one, so the caller must
                    // rebuild it with the same request code and intent.
                    alarmManager.cancel(pendingIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }
    }
}

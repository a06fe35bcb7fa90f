/*
 * Finishes an activity after a delay, holding it only weakly so a pending finish does not keep it
 * alive; postFinish schedules the one shared task and cancelFinish removes it.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.os.Handler
import java.lang.ref.WeakReference

class ActivityFinishHandler(activity: Activity) : Handler() {

    private val activityRef = WeakReference(activity)

    private val finishTask = object : Runnable {
        override fun run() {
            val activity = activityRef.get()
            // Does nothing when the activity was already collected or is already finishing.
            if (activity != null) {
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
        }
    }

    fun postFinish(delayMills: Long) {
        postDelayed(finishTask, delayMills)
    }

    fun cancelFinish() {
        removeCallbacks(finishTask)
    }
}

/*
 * Tracks whether the app is in the foreground by counting started minus stopped activities. When
 * the count drops to zero it marks background and notifies; the next start after that reports a
 * return to the foreground. Each start is also forwarded to the listener.
 */
package com.dorvitec.business.func.material.resume

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 通过 Activity 计数判断应用前后台切换
 */
class ResumeActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * activity 计数器
     */
    private var activityCount: Int = 0

    /**
     * Optional; when null, lifecycle events are still counted but not reported.
     */
    var onStatusChangeListneer: OnStatusChangeListener? = null

    /**
     * Starts false, so the first activity start at launch is not reported as a foreground return.
     */
    private var isRunInBackground = false

    interface OnStatusChangeListener {

        fun onApplicationBackground(act: Activity)

        fun onApplicationForeground(act: Activity)
        fun onActivityStarted(act: Activity)
    }

    override fun onActivityPaused(act: Activity) {
    }

    override fun onActivityResumed(act: Activity) {
    }

    override fun onActivityStarted(act: Activity) {
        // Forwarded on every start, before the count changes.
        onStatusChangeListneer?.onActivityStarted(act)
        activityCount++
        if (isRunInBackground) {
            isRunInBackground = false
            onStatusChangeListneer?.onApplicationForeground(act)
        }
    }

    override fun onActivityStopped(act: Activity) {
        // Android starts the next activity before stopping the previous one, so moving between
        // activities keeps the count above zero; only the last stop, such as 1 to 0, reports
        // background.
        activityCount--
        if (activityCount == 0) {
            isRunInBackground = true
            onStatusChangeListneer?.onApplicationBackground(act)
        }
    }

    override fun onActivityCreated(act: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(act: Activity) {
    }

    override fun onActivitySaveInstanceState(act: Activity, outState: Bundle) {
    }

}

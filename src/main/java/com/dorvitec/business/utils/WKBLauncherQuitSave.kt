/*
 * Tracks whether an activity derived from WKBaseLaunchActivity is between resume and stop, and
 * records an event carrying the broadcast's reason extra when a matching broadcast arrives in that
 * window. init must run on the Application before anything is recorded, because it creates the
 * lifecycle callback and registers it together with the receiver. The receiver reads the
 * callback's state through the shared callback field. The private constructor makes INSTANCE the
 * only way in.
 */
package com.dorvitec.business.utils

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import com.gold.miner.mania.StringFog
import com.dorvitec.business.base.WKBaseLaunchActivity
import com.dorvitec.business.wwkk

import java.util.HashMap

class WKBLauncherQuitSave private constructor() {
    companion object {
        val TAG = WKBLauncherQuitSave::class.java.simpleName
        val INSTANCE = WKBLauncherQuitSave()
    }

    /**
     * Stays null until init runs; while it is null, the receiver ignores every broadcast.
     */
    private var callback: LifecycleCallback? = null;

    /**
     * Each call registers another callback and receiver, but only the latest callback is kept in
     * the field.
     */
    fun init(appli: Application) {
        val callback = LifecycleCallback()
        this.callback = callback
        appli.registerActivityLifecycleCallbacks(callback)

        val receiver = HomeReceiver()
        val filter = IntentFilter(StringFog.decrypt(""))
        appli.registerReceiver(receiver, filter)
    }

    inner class LifecycleCallback : Application.ActivityLifecycleCallbacks {
        /**
         * Set on resume and cleared on stop, so it stays true while the activity is paused but not
         * yet stopped.
         */
        var isLauncherResume = false

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            // isAssignableFrom also matches subclasses, so any activity extending the base class
            // counts.
            if (WKBaseLaunchActivity::class.java.isAssignableFrom(
                    activity.javaClass
                )
            ) {
                isLauncherResume = true
            }
        }

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            if (WKBaseLaunchActivity::class.java.isAssignableFrom(
                    activity.javaClass
                )
            ) {
                isLauncherResume = false
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    inner class HomeReceiver : BroadcastReceiver() {
        val SYSTEM_DIALOG_REASON_KEY = StringFog.decrypt("")

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            callback?.let {
                // Both conditions must hold; a broadcast with a different action, or one that
                // arrives while the flag is false, is dropped.
                if (it.isLauncherResume && StringFog.decrypt("") == action) {
                    val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                    val map = HashMap<String, Any>()
                    // A missing extra is stored as an empty string, so the recorded map never
                    // holds null.
                    map[SYSTEM_DIALOG_REASON_KEY] = reason ?: ""
                    wwkk.dp().record(StringFog.decrypt(""), map)
                }
            }
        }
    }
}

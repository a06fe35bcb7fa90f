/*
 * Follows activity lifecycle events to detect the app moving to the foreground and background,
 * page changes and per-activity telemetry. A started-minus-stopped count, plus per-class
 * configuration-change flags, separates a real return to the foreground from an activity recreated
 * by a configuration change. Foreground and background events go to the optional
 * AppStateChangedListener. Each resume that is not a recreation updates the top-activity names and
 * starts a page trace through wwkk.tracer(), which onActivityPaused ends. Resumes also feed memory
 * monitoring, a Crashlytics key and active-user records, and every destroy sends pending data
 * points.
 */
package com.dorvitec.business.func.apptracer

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.collection.SimpleArrayMap
import com.gold.miner.mania.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.space.common.performance.MonitorCompat
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.wwkk
import java.lang.ref.WeakReference

class WKBaseActivityLifecycleCallback(private val mAppStateChangedListener: AppStateChangedListener?) :
    Application.ActivityLifecycleCallbacks {
    var topActivity: String? = null
        private set
    var lastTopActivity: String? = null
        private set
    /**
     * Keyed by activity simple name, so two activities of the same class share one entry. It is
     * set to true when an activity stops while changing configuration and reset on its next
     * resume, so that restart and resume are not treated as a new foreground or page entry.
     */
    private val mConfigurationChange = SimpleArrayMap<String, Boolean>()
    private var startAndStopCount: Int = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), activity.javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //内存检测Activity.onCreate里注册
        MonitorCompat.get().onActivityCreated(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // The count is 1 only when the first visible activity starts. Example: returning from
        // background moves it 0→1 and fires the foreground callback, while a second activity
        // starting on top moves it to 2 and fires nothing.
        startAndStopCount++
        if (!isConfigurationChanged(activity) && startAndStopCount == 1) {
            wwkk.log(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            mAppStateChangedListener?.onAppEnterForeground(
                activity.javaClass.simpleName, WeakReference(
                    activity
                )
            )
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // A recreated activity only clears its flag, keeping the top-activity names and the page
        // trace from before the change.
        if (isConfigurationChanged(activity)) {
            mConfigurationChange.put(activity.javaClass.simpleName, false)
        } else {
            lastTopActivity = topActivity
            topActivity = activity.javaClass.simpleName

            wwkk.tracer().refreshPageSessionId()
            wwkk.tracer().traceStart(activity.javaClass.simpleName, PageType.activity)
            logJump()
        }
        //内存检测Activity.onResumed里注册
        MonitorCompat.get().enterForeground()
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), activity.javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Failures here are reported to Crashlytics and as a data point, and are not thrown out of
        // the lifecycle callback.
        try {
            recordActiveInfo(activity)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            wwkk.dp().record(StringFog.decrypt(""), StringFog.decrypt(""))
            e.printStackTrace()
        }
    }

    private fun recordActiveInfo(activity: Activity) {
        wwkk.dp().openActiveRecord()
        wwkk.dp().openRdauActiveRecord(activity.javaClass.simpleName)
        wwkk.appsflyer().loyalUserRecord()
    }

    override fun onActivityPaused(activity: Activity) {
        //内存检测Activity.onPaused里注册
        MonitorCompat.get().enterBackground()
        // A pause during a configuration change leaves the trace running; the resume of the
        // recreated activity then skips traceStart because its flag is set.
        if (!activity.isChangingConfigurations) {
            // Only WKBaseActivity subclasses supply extra page info; other activities pass null.
            val info = if (activity is WKBaseActivity) activity.additionalPageInfo else null
            wwkk.tracer().traceEnd(activity.javaClass.simpleName, true, PageType.activity, info)
        }

    }

    override fun onActivityStopped(activity: Activity) {
        // Decrementing before the branch keeps the count balanced with onActivityStarted,
        // configuration changes included.
        startAndStopCount--
        if (activity.isChangingConfigurations) {
            //此处判断配置文件是否改变导致Activity改变
            mConfigurationChange.put(activity.javaClass.simpleName, true)
        } else if (topActivity != null && topActivity == activity.javaClass.simpleName) {
            wwkk.log(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            // Background is reported only when the stopping activity is the current top one.
            // Clearing topActivity stops a later stop from reporting background again before
            // another resume.
            topActivity = null
            //证明进入后台
            mAppStateChangedListener?.onAppEnterBackground(
                activity.javaClass.simpleName, WeakReference(
                    activity
                )
            )
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        try {
            // This clears the Crashlytics activity key that onActivityCreated and
            // onActivityResumed set.
            FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Pending data points are sent on every destroy, and any exception is only printed.
            wwkk.dp().send()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    private fun isConfigurationChanged(activity: Activity): Boolean {
        // A class that was never flagged counts as not changed.
        return mConfigurationChange[activity.javaClass.simpleName] ?: false
    }

    private fun logJump() {
        // Debug builds only: this logs the previous and current top activity, with empty names
        // shown as null.
        if (wwkk.isDebug()) {
            val last = if (!TextUtils.isEmpty(lastTopActivity)) lastTopActivity else null
            val current = if (!TextUtils.isEmpty(topActivity)) topActivity else null
            Log.i(StringFog.decrypt(""), StringFog.decrypt("") + last + StringFog.decrypt("") + current)
        }
    }

}

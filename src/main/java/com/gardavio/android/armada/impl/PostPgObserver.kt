package com.gardavio.android.armada.impl

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import java.lang.ref.WeakReference

/**
 * Watches the pages (activities) that open over [activity], such as the popup of a material it
 * shows. Back must not close the page while such a page is starting over it, nor right after the
 * page comes back from one (the press that closed the popup).
 */
class PostPgObserver(activity: Activity) : Application.ActivityLifecycleCallbacks {

    private val observed = WeakReference(activity)
    private val application: Application = activity.application
    private var postPageStarting = false
    private var returnedAt = -1L

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun isBackable(): Boolean {
        return !postPageStarting &&
            (returnedAt < 0 || SystemClock.elapsedRealtime() - returnedAt >= BACK_GUARD_MS)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity !== observed.get()) {
            postPageStarting = true
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity === observed.get() && postPageStarting) {
            postPageStarting = false
            returnedAt = SystemClock.elapsedRealtime()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === observed.get()) {
            application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private const val BACK_GUARD_MS = 500L
    }
}

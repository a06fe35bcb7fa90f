package com.gardavio.android.armada.sdk

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * One activity seen by ActivityTracker, with the page name and referrer current when it was
 * created, and whether it is visible (started and not yet stopped).
 */
class TrackedActivity(val pageName: String?, val referrer: String?) {
    private var ref: WeakReference<Activity>? = null

    var isVisible: Boolean = false
        private set

    var name: String? = null
        private set

    /** Binds this record to [activity] if it is free or already holds it; false if it holds another. */
    fun bind(activity: Activity): Boolean {
        val current = ref?.get()
        if (current != null && current !== activity) return false
        if (current == null) {
            ref = WeakReference(activity)
            name = pageName ?: activity.javaClass.name
            isVisible = false
        }
        return true
    }

    fun isOwnedBy(activity: Activity): Boolean = ref?.get() === activity

    fun onStarted(activity: Activity) {
        if (isOwnedBy(activity)) isVisible = true
    }

    fun onStopped(activity: Activity) {
        if (isOwnedBy(activity)) isVisible = false
    }
}

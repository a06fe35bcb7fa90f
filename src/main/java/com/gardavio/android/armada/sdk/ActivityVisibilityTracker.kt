/*
 * Decides, per material type, whether another ad of that type may be shown, based on which
 * activities are on screen. It receives the app's activity lifecycle events and passes each start,
 * resume, pause and stop to every watcher, using the activity's toString() as its name. A watcher
 * counts resumes minus pauses of activities whose name begins with one of its keywords. It also
 * remembers the activity that was resumed just before a matching one as the owner. isAllowed asks
 * the watcher for a type, and isAnyActive checks whether any watcher's count is positive.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.utility.AppLog
import com.gold.miner.mania.StringFog

/**
 * Monitor whether the Activity is displayed
 */
class ActivityVisibilityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Three watchers sit under four keys. Because forEach walks entries, the shared ADMOB watcher
     * gets every event twice; resumes and pauses are both doubled, so its count still returns to
     * zero.
     */
    private val watchers = HashMap<Int, ActivityWatcher>().apply {
        HashSet<String>().apply {
            add(StringFog.decrypt(""))
        }.let {
            ActivityWatcher(StringFog.decrypt(""), it)
        }.run {
            // Popup and rewarded types share one watcher instance, so a matching activity of
            // either blocks both.
            this@apply[MaterialType.TYPE_ADMOB_POPUP] = this
            this@apply[MaterialType.TYPE_ADMOB_REWARDED] = this
        }

        HashSet<String>().apply {
            add(StringFog.decrypt(""))
        }.let {
            ActivityWatcher(StringFog.decrypt(""), it)
        }.run {
            this@apply[MaterialType.TYPE_FACEBOOK_POPUP] = this
        }

        // This watcher matches a name that begins with any of three prefixes.
        HashSet<String>().apply {
            add(StringFog.decrypt(""))
            add(StringFog.decrypt(""))
            add(StringFog.decrypt(""))
        }.let {
            ActivityWatcher(StringFog.decrypt(""), it)
        }.run {
            this@apply[MaterialType.TYPE_CMS_INTERSTITIAL] = this
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        watchers.forEach {
            it.value.onStarted(activity.toString())
        }
    }

    override fun onActivityResumed(activity: Activity) {
        watchers.forEach {
            it.value.onResumed(activity.toString())
        }
    }

    override fun onActivityPaused(activity: Activity) {
        watchers.forEach {
            it.value.onPaused(activity.toString())
        }
    }

    override fun onActivityStopped(activity: Activity) {
        watchers.forEach {
            it.value.onStopped(activity.toString())
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: android.os.Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    /**
     * A type with no registered watcher is always allowed.
     */
    fun isAllowed(type: Int): Boolean {
        val watcher = watchers[type] ?: return true
        return watcher.canShow()
    }

    fun isAnyActive(): Boolean {
        watchers.forEach {
            if (it.value.isActive()) return true
        }
        return false
    }

    /**
     * Each watcher keeps its own count and names, and the shared tracker only fans out events to
     * it.
     */
    private class ActivityWatcher(private val tag: String, private val keywords: Set<String>) {
        /**
         * Resumes minus pauses of matching activities; above zero means one is on screen.
         */
        private var count = 0
        /**
         * The last non-matching activity resumed; it is never cleared, so a later matching resume
         * reuses it.
         */
        private var pendingName: String? = null
        private var activeName: String? = null
        private var resumedName: String? = null

        private fun matchesKeyword(name: String): Boolean {
            keywords.forEach { keyword ->
                if (name.startsWith(keyword)) return true
            }
            return false
        }

        fun onStarted(name: String) {}

        /**
         * Example: non-matching A resumes, so pendingName=A; matching B resumes, so count=1 and
         * activeName=A. If B resumes before any non-matching activity, activeName becomes null.
         */
        fun onResumed(name: String) {
            resumedName = name
            if (matchesKeyword(name)) {
                count++
                val pending = pendingName
                if (pending != null) {
                    activeName = pending
                    if (ArmadaManager.sDebugMode) AppLog.instance.logInfo(tag + StringFog.decrypt("") + activeName)
                } else {
                    activeName = null
                    if (ArmadaManager.sDebugMode) AppLog.instance.logInfo(tag + StringFog.decrypt(""))
                }
            } else {
                pendingName = name
            }
        }

        /**
         * resumedName is cleared only if the paused activity is the one last resumed.
         */
        fun onPaused(name: String) {
            if (name == resumedName) resumedName = null
            if (matchesKeyword(name)) {
                count--
                if (ArmadaManager.sDebugMode) AppLog.instance.logInfo(tag + StringFog.decrypt(""))
            }
        }

        /**
         * The owner is released only when it stops while no matching activity is counted as
         * resumed.
         */
        fun onStopped(name: String) {
            if (activeName == name && count <= 0) {
                if (ArmadaManager.sDebugMode) AppLog.instance.logInfo(
                    activeName + StringFog.decrypt("") +
                            tag + StringFog.decrypt("")
                )
                activeName = null
            }
        }

        /**
         * Example: B pauses (count 0) and A resumes again, so resumedName equals activeName
         * ignoring case and the result is false until A stops; any other resumed activity gives
         * true.
         */
        fun canShow(): Boolean {
            if (count > 0) return false
            return activeName == null || !activeName.equals(resumedName, true)
        }

        fun isActive(): Boolean {
            return count > 0
        }
    }
}

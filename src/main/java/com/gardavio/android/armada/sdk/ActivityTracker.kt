/*
 * Tracks the app's activities through Android lifecycle callbacks to time how long an activity is
 * shown and to build one page session per material. `startSession` stores a pending `PageSession`,
 * and the next resumed activity that `isTrackedActivity` accepts takes it over, keyed by its hash
 * code. Pause and destroy callbacks add up the visible time, pick the activity that follows, and
 * may pass the session to `reportSession`. `isPageActive` must run before `fillParams`, because
 * `fillParams` writes the `durationMs` that `isPageActive` last computed.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.utility.AppLog
import com.gold.miner.mania.StringFog

/**
 * A singleton, since the constructor is private; get the shared object through `instance`.
 */
class ActivityTracker private constructor() {

    private val callbacks = ActivityRecorder()
    /**
     * Exists only while at least one activity is started; it is created on the first start and
     * dropped when the last activity stops.
     */
    private var stateListener: ActivityStateListener? = null

    var pageName: String? = null
    var referrer: String? = null

    private var durationMs = 0L

    /**
     * Empty while no activity is started and so no listener exists.
     */
    val currentStateName: String
        get() = stateListener?.stateName ?: ""

    /**
     * -1 while no activity is started.
     */
    fun getStateCode(): Int = stateListener?.stateCode ?: -1

    /**
     * Name of the first tracked entry that reports itself visible, or empty if none does.
     */
    val visibleActivityName: String
        get() = activities.firstOrNull { it.isVisible }?.name ?: ""

    /**
     * Also stores in `durationMs` the resumed time of the current span: the time since the last
     * resume plus the earlier resumed intervals. For example, resumed at 1000, now 1300, and 200
     * ms resumed before gives 500. The result is true only while some activity is current.
     */
    fun isPageActive(): Boolean {
        durationMs = 0L
        if (callbacks.resumeTime != 0L) {
            // A zero or negative gap leaves 0, so the stored duration is never negative.
            durationMs = if (SystemClock.elapsedRealtime() - callbacks.resumeTime > 0) {
                SystemClock.elapsedRealtime() - callbacks.resumeTime + callbacks.pausedTime
            } else {
                0L
            }
        }

        return callbacks.currentActivity != null
    }

    /**
     * Does nothing for a null map. The duration value is whatever the last `isPageActive` call
     * left, and the elapsed time counts from the first start of the current span.
     */
    fun fillParams(params: MutableMap<String, Any?>?) {
        if (params == null) {
            return
        }

        callbacks.currentActivity?.className?.let {
            params[StringFog.decrypt("")] = it
        }

        params[StringFog.decrypt("")] = durationMs
        params[StringFog.decrypt("")] = SystemClock.elapsedRealtime() - callbacks.startTime
    }

    fun registerCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    /**
     * Replaces any pending session that no activity has taken over yet.
     */
    fun startSession(material: BaseMaterial) {
        callbacks.session = SessionFactory.createSession(material)
    }

    fun updatePageName(name: String) {
        pageName = name
    }

    fun updateReferrer(referrer: String) {
        this.referrer = referrer
    }

    /**
     * Declared after `callbacks`, but the recorder reads it only inside lifecycle callbacks, which
     * run after construction.
     */
    private val activities = mutableListOf<TrackedActivity>()

    // ---------- inner classes ----------

    inner class ActivityRecorder : Application.ActivityLifecycleCallbacks {

        // Pending session waiting for the next tracked activity to resume.
        var session: PageSession? = null
        var currentActivity: ActivityRef? = null
        private var olderActivity: ActivityRef? = null
        private var lastActivity: ActivityRef? = null
        // Number of activities between started and stopped; it reaches 0 only when every started
        // activity has stopped.
        private var startedCount = 0
        // Sessions owned by tracked activities, keyed by `Activity.hashCode()`.
        private val sessionsByHash = HashMap<Int, PageSession>()
        var startTime = 0L
        var resumeTime = 0L
        // Despite its name, this sums resumed intervals: each pause adds the time since the last
        // resume.
        var pausedTime = 0L

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            // `any` stops at the first entry whose `bind` returns true; a new entry is added only
            // when none does.
            val alreadyTracked = activities.any { it.bind(activity) }
            if (!alreadyTracked) {
                activities += TrackedActivity(pageName, referrer).apply { bind(activity) }
            }
            // Cleared so that a referrer applies to one created activity only.
            referrer = null
        }

        override fun onActivityStarted(activity: Activity) {
            // First start of a span: resets the clock and creates a fresh state listener.
            if (++startedCount == 1) {
                startTime = SystemClock.elapsedRealtime()
                stateListener = ActivityStateListener()
            }
            stateListener?.onStarted(activity)

            for (tracked in activities) {
                tracked.onStarted(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            resumeTime = SystemClock.elapsedRealtime()
            // Shifts the history: `olderActivity` becomes the activity resumed two resumes back,
            // and `lastActivity` the one resumed just before this one.
            olderActivity = lastActivity
            lastActivity = currentActivity
            val ref = ActivityRef().apply {
                className = activity.javaClass.name
                hash = activity.hashCode()
            }
            // A tracked activity takes a session only once, on its first resume while a session is
            // pending, so later resumes keep the original snapshot.
            if (isTrackedActivity(activity) && sessionsByHash[activity.hashCode()] == null) {
                session?.copy()?.let { s ->
                    s.totalDuration = SystemClock.elapsedRealtime() - startTime
                    s.launchActivity = olderActivity
                    s.resumeActivity = lastActivity
                    s.startDelay = pausedTime
                    s.pauseActivity = ref
                    sessionsByHash[activity.hashCode()] = s
                    // Clearing the pending session stops a second activity from taking it.
                    session = null
                }
            }
            // Restarts visible timing on every resume, and `onActivityPaused` adds the interval.
            sessionsByHash[activity.hashCode()]?.let { s ->
                s.startTime = SystemClock.elapsedRealtime()
            }
            currentActivity = ref
            stateListener?.onResumed(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            // For example, resumed at 1000 and paused at 1400 adds 400.
            pausedTime += SystemClock.elapsedRealtime() - resumeTime
            if (isTrackedActivity(activity)) {
                sessionsByHash[activity.hashCode()]?.let { s ->
                    s.visibleDuration += SystemClock.elapsedRealtime() - s.startTime
                }
            }
            stateListener?.onPaused(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
            stateListener?.onStopped(activity)
            // Last activity stopped: clears the history and timers and ends the listener, so the
            // next start opens a new span.
            if (--startedCount == 0) {
                olderActivity = null
                lastActivity = null
                currentActivity = null
                resumeTime = 0L
                pausedTime = 0L
                if (stateListener != null) {
                    stateListener?.onFinished()
                    stateListener = null
                }
            }

            for (tracked in activities) {
                tracked.onStopped(activity)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Drops every tracked entry bound to the destroyed activity before the session
            // handling below.
            activities -= activities.filter { it.isOwnedBy(activity) }.toSet()

            if (!isTrackedActivity(activity)) return
            val hash = activity.hashCode()
            sessionsByHash[hash]?.let { s ->
                val current = currentActivity
                // No other activity is current yet, so the decision waits `DELAY_MS` to give a
                // following activity time to resume. The task runs on the main looper, the same
                // thread as these callbacks.
                if (current == null || current.hash == hash) {
                    // the delayed task uses the activity that is current when it runs
                    mainHandler.postDelayed({
                        sessionsByHash.remove(hash)?.let { sess ->
                            val next = currentActivity
                            if (next != null && next.hash != hash) {
                                sess.stopActivity = next
                            }
                            // Reports only when some reference is missing or the summed resumed
                            // time is under `DELAY_MS`; the session is removed either way.
                            if (sess.launchActivity == null || sess.resumeActivity == null
                                || sess.stopActivity == null || sess.startDelay < DELAY_MS
                            ) {
                                reportSession(sess.copy())
                            }
                        }
                    }, DELAY_MS.toLong())
                } else {
                    // Another activity is already current, so it is recorded at once as the
                    // following activity and no delay is needed.
                    s.stopActivity = current
                    if (s.launchActivity == null || s.resumeActivity == null
                        || s.startDelay < DELAY_MS
                    ) {
                        reportSession(s.copy())
                    }
                    sessionsByHash.remove(hash)
                }
            }
        }

        // Returns whatever `BlockedNames` reports for the class's canonical name.
        private fun isTrackedActivity(activity: Activity): Boolean =
            BlockedNames.instance.isBlocked(activity.javaClass.canonicalName)

        // Null names and null class names are left out of the map. If `sDataCollect` is null,
        // nothing is recorded.
        private fun reportSession(session: PageSession) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.logDebug(StringFog.decrypt("") + session)
            }
            val params = HashMap<String, Any>()
            params[StringFog.decrypt("")] = session.id
            session.name?.let { params[StringFog.decrypt("")] = it }
            params[StringFog.decrypt("")] = session.code
            session.source?.let { params[StringFog.decrypt("")] = it }
            session.launchActivity?.className?.let { params[StringFog.decrypt("")] = it }
            session.resumeActivity?.className?.let { params[StringFog.decrypt("")] = it }
            session.pauseActivity?.className?.let { params[StringFog.decrypt("")] = it }
            session.stopActivity?.className?.let { params[StringFog.decrypt("")] = it }
            params[StringFog.decrypt("")] = session.visibleDuration
            params[StringFog.decrypt("")] = session.totalDuration
            params[StringFog.decrypt("")] = session.startDelay

            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), params)
        }
    }

    /**
     * Mutable snapshot of one material's page session. Times are in `elapsedRealtime`
     * milliseconds.
     */
    class PageSession() {
        var startTime: Long = 0L
        var id: Int = 0
        var name: String? = null
        var code: Int = 0
        var source: String? = null
        var launchActivity: ActivityRef? = null
        var resumeActivity: ActivityRef? = null
        var pauseActivity: ActivityRef? = null
        var stopActivity: ActivityRef? = null
        var totalDuration: Long = 0L
        var visibleDuration: Long = 0L
        var startDelay: Long = 0L

        /**
         * Copies each field. The `ActivityRef` fields keep pointing to the same objects.
         */
        private constructor(other: PageSession) : this() {
            startTime = other.startTime
            id = other.id
            name = other.name
            code = other.code
            source = other.source
            launchActivity = other.launchActivity
            resumeActivity = other.resumeActivity
            pauseActivity = other.pauseActivity
            stopActivity = other.stopActivity
            totalDuration = other.totalDuration
            visibleDuration = other.visibleDuration
            startDelay = other.startDelay
        }

        fun copy(): PageSession = PageSession(this)

        override fun toString(): String {
            return StringFog.decrypt("") +
                    id +
                    StringFog.decrypt("") +
                    name +
                    StringFog.decrypt("") +
                    StringFog.decrypt("") +
                    code +
                    StringFog.decrypt("") +
                    source +
                    StringFog.decrypt("") +
                    StringFog.decrypt("") +
                    launchActivity?.className +
                    StringFog.decrypt("") +
                    StringFog.decrypt("") +
                    resumeActivity?.className +
                    StringFog.decrypt("") +
                    StringFog.decrypt("") +
                    pauseActivity?.className +
                    StringFog.decrypt("") +
                    StringFog.decrypt("") +
                    stopActivity?.className +
                    StringFog.decrypt("") +
                    StringFog.decrypt("") +
                    totalDuration +
                    StringFog.decrypt("") +
                    visibleDuration +
                    StringFog.decrypt("") +
                    startDelay +
                    StringFog.decrypt("")
        }
    }

    object SessionFactory {
        /**
         * Fills only the identity fields from the material; the timing and activity fields start
         * at zero or null.
         */
        fun createSession(material: BaseMaterial): PageSession {
            val session = PageSession()
            session.id = material.getMaterialSpace()
            session.code = material.materialType
            session.name = material.placement
            session.source = material.adWrapper.source
            return session
        }
    }

    /**
     * Identifies an activity by class name and hash code without holding a reference to it.
     */
    class ActivityRef {
        var className: String? = null
        var hash: Int = 0
    }

    companion object {

        /**
         * Used both as the wait before a delayed report and as the limit on the summed resumed
         * time in the report rule.
         */
        private const val DELAY_MS = 500
        private var sLabel = StringFog.decrypt("")
        val tag: String
            get() = ActivityTracker.sLabel
        /**
         * Bound to the main looper, so delayed tasks run on the same thread as the lifecycle
         * callbacks.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        val instance: ActivityTracker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityTracker()
        }
    }
}

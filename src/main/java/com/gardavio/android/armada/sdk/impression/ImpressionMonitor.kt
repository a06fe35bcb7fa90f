package com.gardavio.android.armada.sdk.impression

import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.PowerManager
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.Clock
import java.util.Observable

/**
 * Watches what decides whether a shown ad can be seen: the screen (on/off), the keyguard
 * (locked/unlocked), the app (in front or not) and which activity is resumed, paused or destroyed.
 * Every change becomes an [ImpressionEvent] that is handed to the observers
 * (`BaseMaterial.ImpressionObserver`), which compare the activity hashes with the activity
 * their ad is shown in (`getPriority()`).
 */
class ImpressionMonitor private constructor() : Observable() {

    @Volatile
    var currentEvent: ImpressionEvent = ImpressionEvent(EVENT_NONE, true, true, false, 0, 0, 0L)
        private set

    /** Simple name of the activity of the last activity event, its event kind and time. */
    @Volatile
    var requestPage: String? = null
        private set
    @Volatile
    var requestAction: Int = EVENT_NONE
        private set
    @Volatile
    var requestTime: Long = 0L
        private set

    private var started: Application? = null
    private var screenOn = true
    private var unlocked = true
    private var startedActivities = 0
    private var resumedHash = 0

    fun start(context: Context) {
        synchronized(this) {
            val app = context.applicationContext as? Application ?: return
            if (started === app) return
            started = app
            startedActivities = 0
            resumedHash = 0
            val power = app.getSystemService(Context.POWER_SERVICE) as? PowerManager
            screenOn = power?.isInteractive ?: true
            val keyguard = app.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            unlocked = !(keyguard?.isKeyguardLocked ?: false)
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_USER_PRESENT)
            }
            app.registerReceiver(screenReceiver, filter)
        }
    }

    private fun dispatch(kind: Int, activity: Activity?) {
        val hash = activity?.hashCode() ?: 0
        val now = Clock.currentTimeMillis()
        val event = ImpressionEvent(kind, screenOn, unlocked, startedActivities > 0, resumedHash, hash, now)
        if (activity != null) {
            requestPage = activity.javaClass.simpleName
            requestAction = kind
            requestTime = now
        }
        currentEvent = event
        setChanged()
        notifyObservers(event)
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            startedActivities++
            dispatch(EVENT_STARTED, activity)
        }

        override fun onActivityResumed(activity: Activity) {
            resumedHash = activity.hashCode()
            dispatch(EVENT_RESUMED, activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (resumedHash == activity.hashCode()) resumedHash = 0
            dispatch(EVENT_PAUSED, activity)
        }

        override fun onActivityStopped(activity: Activity) {
            if (startedActivities > 0) startedActivities--
            dispatch(EVENT_STOPPED, activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            dispatch(EVENT_DESTROYED, activity)
        }
    }

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> {
                    screenOn = true
                    val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                    unlocked = !(keyguard?.isKeyguardLocked ?: false)
                    dispatch(EVENT_SCREEN_ON, null)
                }
                Intent.ACTION_SCREEN_OFF -> {
                    screenOn = false
                    unlocked = false
                    dispatch(EVENT_SCREEN_OFF, null)
                }
                Intent.ACTION_USER_PRESENT -> {
                    unlocked = true
                    dispatch(EVENT_USER_PRESENT, null)
                }
            }
        }
    }

    /**
     * One change of the watched state. [activeCode] is the hash of the resumed activity (0 if none),
     * [inactiveCode] the hash of the activity paused, stopped or destroyed by this event.
     */
    class ImpressionEvent(
        val kind: Int,
        private val screenOn: Boolean,
        private val unlocked: Boolean,
        private val foreground: Boolean,
        private val resumedHash: Int,
        private val eventActivityHash: Int,
        val time: Long
    ) {
        fun clickStatus(): Int =
            if (screenOn) ImpressionStatus.clickActive() else ImpressionStatus.clickInactive()

        fun closeStatus(): Int =
            if (unlocked) ImpressionStatus.closeActive() else ImpressionStatus.closeInactive()

        fun fillStatus(): Int =
            if (foreground) ImpressionStatus.fillActive() else ImpressionStatus.fillInactive()

        fun activeCode(): Int = resumedHash

        fun inactiveCode(): Int =
            if (kind == EVENT_PAUSED || kind == EVENT_STOPPED || kind == EVENT_DESTROYED) eventActivityHash else 0

        /** The activity that was destroyed: an ad shown in it is done. */
        fun getActivityHash(): Int = if (kind == EVENT_DESTROYED) eventActivityHash else 0

        fun getTargetActivityHash(): Int = getActivityHash()

        /** The activity that came to the front. */
        fun getRecordActivityHash(): Int = if (kind == EVENT_RESUMED) eventActivityHash else 0

        /** The activity the user left while the screen was on and unlocked (as a click on an ad does). */
        fun getClickActivityHash(): Int =
            if (kind == EVENT_PAUSED && screenOn && unlocked) eventActivityHash else 0

        override fun toString(): String =
            "ImpressionEvent(kind=$kind, screenOn=$screenOn, unlocked=$unlocked, foreground=$foreground, " +
                    "resumed=$resumedHash, activity=$eventActivityHash, time=$time)"
    }

    /** The values of [ImpressionEvent.clickStatus] (screen), [ImpressionEvent.closeStatus] (keyguard) and [ImpressionEvent.fillStatus] (app in front). */
    object ImpressionStatus {
        @JvmStatic fun clickActive(): Int = 1
        @JvmStatic fun clickInactive(): Int = 2
        @JvmStatic fun closeActive(): Int = 3
        @JvmStatic fun closeInactive(): Int = 4
        @JvmStatic fun fillActive(): Int = 5
        @JvmStatic fun fillInactive(): Int = 6
    }

    companion object {
        const val EVENT_NONE = 0
        const val EVENT_STARTED = 1
        const val EVENT_RESUMED = 2
        const val EVENT_PAUSED = 3
        const val EVENT_STOPPED = 4
        const val EVENT_DESTROYED = 5
        const val EVENT_SCREEN_ON = 6
        const val EVENT_SCREEN_OFF = 7
        const val EVENT_USER_PRESENT = 8

        const val tag = "ImpressionMonitor"

        val isDebugEnabled: Boolean
            get() = ArmadaManager.sDebugMode

        /** Starts watching with the host context once Armada has one. */
        @JvmStatic
        val instance: ImpressionMonitor by lazy {
            ImpressionMonitor().also { monitor -> ArmadaManager.sHostContext?.let { monitor.start(it) } }
        }

        /** Starts the monitor and the impression store (which opens itself with the host context); called when Armada is initialised. */
        @JvmStatic
        fun init(context: Context) {
            instance.start(context)
            ImpressionStore.instance
        }
    }
}

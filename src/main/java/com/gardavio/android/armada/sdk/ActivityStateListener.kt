package com.gardavio.android.armada.sdk

import android.app.Activity

/**
 * The app's foreground state for one foreground period (from the first activity started to the
 * last one stopped): the last lifecycle step seen and the activity it happened to.
 */
class ActivityStateListener {

    var stateCode: Int = STATE_NONE
        private set

    var stateName: String? = null
        private set

    fun onStarted(activity: Activity) = update(STATE_STARTED, activity)

    fun onResumed(activity: Activity) = update(STATE_RESUMED, activity)

    fun onPaused(activity: Activity) = update(STATE_PAUSED, activity)

    fun onStopped(activity: Activity) = update(STATE_STOPPED, activity)

    fun onFinished() {
        stateCode = STATE_FINISHED
        stateName = NAMES[STATE_FINISHED]
    }

    private fun update(code: Int, activity: Activity) {
        stateCode = code
        stateName = NAMES[code] + ":" + activity.javaClass.simpleName
    }

    companion object {
        const val STATE_NONE = 0
        const val STATE_STARTED = 1
        const val STATE_RESUMED = 2
        const val STATE_PAUSED = 3
        const val STATE_STOPPED = 4
        const val STATE_FINISHED = 5
        private val NAMES = arrayOf("none", "started", "resumed", "paused", "stopped", "finished")
    }
}

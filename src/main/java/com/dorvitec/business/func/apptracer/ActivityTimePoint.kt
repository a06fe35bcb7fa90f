package com.dorvitec.business.func.apptracer

import android.os.SystemClock

/** When (wall clock and elapsed time) the app passed a point, and on which activity. */
class ActivityTimePoint {
    var activityName: String? = null
    var timeStamp: Long = 0
    var elapsedRealtime: Long = 0

    companion object {
        fun createOrReset(point: ActivityTimePoint?, activityName: String?): ActivityTimePoint =
            (point ?: ActivityTimePoint()).apply {
                this.activityName = activityName
                timeStamp = System.currentTimeMillis()
                elapsedRealtime = SystemClock.elapsedRealtime()
            }
    }
}

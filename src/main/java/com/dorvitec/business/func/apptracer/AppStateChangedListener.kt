package com.dorvitec.business.func.apptracer

import android.app.Activity
import java.lang.ref.WeakReference

interface AppStateChangedListener {
    fun onAppEnterForeground(activityName: String, activityRef: WeakReference<Activity>)
    fun onAppEnterBackground(activityName: String, activityRef: WeakReference<Activity>)
}

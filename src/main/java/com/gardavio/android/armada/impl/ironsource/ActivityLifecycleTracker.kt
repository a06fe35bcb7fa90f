package com.gardavio.android.armada.impl.ironsource

import android.app.Activity
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * What the IronSource SDK is started with: the activity in the foreground (which
 * [ArmadaInitializer] tracks) and the user id the host handed armada (its token).
 */
internal class ActivityLifecycleTracker private constructor() {

    val currentActivity: Activity?
        get() = ArmadaInitializer.mForegroundActivity?.get()

    val userId: String
        get() = ArmadaManager.sUtility?.getToken() ?: ""

    companion object {
        val instance by lazy { ActivityLifecycleTracker() }
    }
}

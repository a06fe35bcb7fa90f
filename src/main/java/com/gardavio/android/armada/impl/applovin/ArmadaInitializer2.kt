package com.gardavio.android.armada.impl.applovin

import com.applovin.sdk.AppLovinSdk
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.PLF

/**
 * Starts the AppLovin SDK for the host, once, before the first AppLovin request.
 */
internal object ArmadaInitializer2 {

    @Synchronized
    fun initialize() {
        if (PLF.alv.isInitialized) {
            return
        }
        val context = ArmadaInitializer.hostContext ?: return
        AppLovinSdk.initializeSdk(context)
        PLF.alv.onInitialized(AppLovinSdk.VERSION)
    }
}

package com.gardavio.android.armada.impl.h

import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.sdk.ArmadaManager
import com.vungle.warren.Vungle

/**
 * Starts the Vungle SDK for the loaders of this package, with the host's app id; the loaders that
 * wait for it are released by [VungleInitializer]. A start that failed is tried again by the next
 * request.
 */
internal object ArmadaInitializer2 {

    fun ensureInitialized() {
        val context = ArmadaInitializer.hostContext ?: return
        if (!Vungle.isInitialized()) {
            Vungle.init(ArmadaManager.sUtility?.getAppId() ?: "", context, VungleInitializer.instance)
        }
    }
}

package com.gardavio.android.armada.sdk.switches

import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.Clock
import com.gardavio.android.armada.utility.DeviceInfoUtils

/**
 * Decides whether the switch config is asked for now, from what [SwitchConfigManager] stores:
 * after a success at most once per [UPDATE_INTERVAL]; after failures the wait grows with the
 * number of failed requests, in the same cycle as the function-config back-off
 * (`sdk/config/RequestLimiter`). Never on a 2G network.
 */
class SwitchRequestPolicy {

    fun shouldRequest(): Boolean {
        val settings = ArmadaManager.sSettings ?: return false
        if (!DeviceInfoUtils.isUnmeteredNetwork(ArmadaManager.sHostContext)) {
            return false
        }
        val now = Clock.now()
        val times = settings.getSwitchConfigRequestTimes()
        if (times == 0) {
            val lastUpdate = settings.getLastSwitchConfigUpdateTime()
            return lastUpdate <= 0 || now - lastUpdate >= UPDATE_INTERVAL || now < lastUpdate
        }
        val lastRequest = settings.getSwitchConfigLastRequestTime()
        val wait = when (times % CYCLE_LENGTH) {
            1, 2, 3, 5 -> SHORT_INTERVAL
            4, 6 -> MEDIUM_INTERVAL
            else -> LONG_INTERVAL
        }
        return now - lastRequest >= wait || now < lastRequest
    }

    companion object {
        const val UPDATE_INTERVAL: Long = 3 * 60 * 60 * 1000
        const val SHORT_INTERVAL: Long = 5 * 60 * 1000
        const val MEDIUM_INTERVAL: Long = 20 * 60 * 1000
        const val LONG_INTERVAL: Long = 60 * 60 * 1000
        private const val CYCLE_LENGTH = 7
    }
}

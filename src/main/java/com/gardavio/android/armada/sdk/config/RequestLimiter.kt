/*
 * Decides whether a function's config may be requested now. canRequest allows requests only on an
 * unmetered network unless the static override is enabled, and shouldRequest then spaces repeated
 * requests using the request count and last request time read from IMaterialSettings. Nothing here
 * updates that count or time.
 */
package com.gardavio.android.armada.sdk.config

import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.AdContext
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.Clock
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gold.miner.mania.StringFog

class RequestLimiter(private val settings: IMaterialSettings) {

    /**
     * While the override is enabled, sOverrideValue is returned whatever the network is.
     */
    fun canRequest(): Boolean {
        return if (sOverrideEnabled) {
            sOverrideValue
        } else DeviceInfoUtils.isUnmeteredNetwork(ArmadaManager.sHostContext)

    }

    fun shouldRequest(fid: Int): Boolean {
        if (canRequest()) {
            val now = Clock.now()
            val lastTime = settings.getFunctionConfigLastRequestTime(fid)
            val times = settings.getFunctionConfigRequestTimes(fid)

            // The first request for a function passes as soon as canRequest does.
            if (times == 0) {
                return true
            }

            // Counts cycle through seven steps: count 8 gives 1 and needs 5 minutes, 13 gives 6
            // and needs 20 minutes, 14 gives 0 and needs an hour; a negative count keeps its sign
            // under %, such as -1, and falls to else, which refuses.
            when (times % cycleLength) {
                1, 2, 3, 5 -> {
                    if (now - lastTime < SHORT_INTERVAL) {
                        if (ArmadaManager.sDebugMode) {
                            AppLog.logInfo(AdContext(fid), StringFog.decrypt(""))
                        }
                        return false
                    }
                }
                4, 6 -> {
                    if (now - lastTime < MEDIUM_INTERVAL) {
                        if (ArmadaManager.sDebugMode) {
                            AppLog.logInfo(AdContext(fid), StringFog.decrypt(""))
                        }
                        return false
                    }
                }
                0 -> {
                    if (now - lastTime < LONG_INTERVAL) {
                        if (ArmadaManager.sDebugMode) {
                            AppLog.logInfo(AdContext(fid), StringFog.decrypt(""))
                        }
                        return false
                    }
                }
                else -> return false
            }
            return true
        }
        return false
    }

    companion object {
        /**
         * Milliseconds, compared with differences of Clock.now() values; 5 * 60 * 1000 is 300000.
         */
        const val SHORT_INTERVAL: Long = 5 * 60 * 1000
        const val MEDIUM_INTERVAL: Long = 20 * 60 * 1000
        const val LONG_INTERVAL: Long = 60 * 60 * 1000

        private var cycleLength = 7

        private var sOverrideEnabled = false
        private var sOverrideValue = false

        fun setOverrideEnabled(overrideEnabled: Boolean) {
            sOverrideEnabled = overrideEnabled
        }

        fun isOverrideEnabled(): Boolean {
            return sOverrideEnabled
        }

        fun setOverrideValue(overrideValue: Boolean) {
            sOverrideValue = overrideValue
        }

        fun isOverrideValue(): Boolean {
            return sOverrideValue
        }

        fun noop() {

        }
    }
}

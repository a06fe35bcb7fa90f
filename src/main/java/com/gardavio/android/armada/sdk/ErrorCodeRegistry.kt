/*
 * Tracks, per id in two concurrent maps, the latest error code and, for config failures, an extra
 * integer code; each put overwrites the earlier value.
 */
package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.api.MtrErCd

/**
 * Keeps the last error code and config value per id.
 */
internal object ErrorCodeRegistry {
    private val errorCodes = java.util.concurrent.ConcurrentHashMap<Int, MtrErCd>()
    private val configErrorCodes = java.util.concurrent.ConcurrentHashMap<Int, Int>()

    fun putErrorCode(uniqueId: Int, errorCode: MtrErCd) {
        errorCodes[uniqueId] = errorCode
    }

    fun getErrorCode(uniqueId: Int): MtrErCd {
        // An id that was never stored, or was cleared, reads as MtrErCd.N.
        return errorCodes[uniqueId] ?: MtrErCd.N
    }

    fun putConfig(uniqueId: Int, configErrorCode: Int) {
        // Setting both maps keeps the config code paired with CFG, though the two writes are not
        // one atomic step.
        errorCodes[uniqueId] = MtrErCd.CFG
        configErrorCodes[uniqueId] = configErrorCode
    }

    fun getConfigErrorCode(uniqueId: Int): Int {
        return configErrorCodes[uniqueId] ?: 0
    }

    fun clearEntry(uniqueId: Int) {
        errorCodes.remove(uniqueId)
        configErrorCodes.remove(uniqueId)
    }
}

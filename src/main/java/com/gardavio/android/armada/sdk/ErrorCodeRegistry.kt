package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.api.MtrErCd

/**
 * Keeps the last error code and config value per id.
 */
internal object ErrorCodeRegistry {
    private val errorCodes = java.util.concurrent.ConcurrentHashMap<Int, MtrErCd>()
    private val retryCounts = java.util.concurrent.ConcurrentHashMap<Int, Int>()

    fun putErrorCode(uniqueId: Int, errorCode: MtrErCd) {
        errorCodes[uniqueId] = errorCode
    }

    fun getErrorCode(uniqueId: Int): MtrErCd {
        return errorCodes[uniqueId] ?: MtrErCd.N
    }

    fun putConfig(uniqueId: Int, retry: Int) {
        errorCodes[uniqueId] = MtrErCd.CFG
        retryCounts[uniqueId] = retry
    }

    fun getRetryCount(uniqueId: Int): Int {
        return retryCounts[uniqueId] ?: 0
    }

    fun clearEntry(uniqueId: Int) {
        errorCodes.remove(uniqueId)
        retryCounts.remove(uniqueId)
    }
}

// Stand-in for the maker's ad-quality library (com.gardavio.metis.quality): it follows every ad
// request of the loaders. This one keeps the counts per network (SSP) and placement in memory.
package com.gardavio.metis.quality.domestic

import android.os.SystemClock
import com.gardavio.metis.quality.model.AdRequestStateMessage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object MetisRecord {

    /** Requests started, filled materials and failed requests, by "sspId/placementId". */
    val fetches = ConcurrentHashMap<String, AtomicInteger>()
    val fills = ConcurrentHashMap<String, AtomicInteger>()
    val failures = ConcurrentHashMap<String, AtomicInteger>()

    private fun key(sspId: Int, placementId: String?) = "$sspId/${placementId ?: ""}"

    private fun count(map: ConcurrentHashMap<String, AtomicInteger>, key: String, by: Int) {
        map.getOrPut(key) { AtomicInteger() }.addAndGet(by)
    }

    @JvmStatic
    fun onSingleAdFetch(sspId: Int, placementId: String?) {
        count(fetches, key(sspId, placementId), 1)
    }

    @JvmStatic
    fun createRequest(
        platformVersion: String?, space: Int, sspId: Int, placementId: String?, typeName: String, count: Int
    ): AdRequestStateMessage {
        return AdRequestStateMessage(platformVersion, space, sspId, placementId, typeName, count).apply {
            requestAdTime = System.currentTimeMillis()
            requestAdElapsedTime = SystemClock.elapsedRealtime()
        }
    }

    @JvmStatic
    fun onAdFilled(message: AdRequestStateMessage?, filled: Int, code: Int, reason: String?) {
        if (message == null) return
        message.filledCount = filled
        message.resultCode = code
        message.failReason = reason
        message.finished = true
        val key = key(message.sspId, message.placementId)
        if (filled > 0) count(fills, key, filled) else count(failures, key, 1)
    }
}

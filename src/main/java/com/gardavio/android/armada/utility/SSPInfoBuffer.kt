package com.gardavio.android.armada.utility

import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * The request and fill beacons of the SSP statistics ([SSPInfo.addInBuffer]; their data is
 * recorded at once) wait here, and go to the statistics server together when a material is
 * shown ([cacheInfo]). Beacons that could not be sent wait for the next time; at most
 * [MAX_PENDING] wait, the oldest are dropped.
 */
class SSPInfoBuffer private constructor() {

    companion object {
        const val MAX_PENDING = 100

        @JvmStatic
        val instance = SSPInfoBuffer()

        /** Sends the waiting beacons in the background. */
        @JvmStatic
        fun cacheInfo() {
            instance.flush()
        }
    }

    private val pending = ArrayDeque<SSPInfo>()

    fun add(info: SSPInfo) {
        synchronized(pending) {
            while (pending.size >= MAX_PENDING) {
                pending.removeFirst()
            }
            pending.addLast(info)
        }
    }

    fun size(): Int = synchronized(pending) { pending.size }

    fun flush() {
        val batch = synchronized(pending) {
            if (pending.isEmpty()) return
            ArrayList(pending).also { pending.clear() }
        }
        DeviceInfoUtils.fixedThreadPool.execute { send(batch) }
    }

    private fun send(batch: List<SSPInfo>) {
        val url = CMD.GG_STAT.getUrl()
        val context = ArmadaManager.sHostContext
        if (url == null || context == null || !ArmadaManager.sInitialized) {
            requeue(batch)
            return
        }
        val gaid = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)?.id
        } catch (e: Exception) {
            null
        }
        val failed = ArrayList<SSPInfo>()
        for (info in batch) {
            if (info.gaid == null) {
                info.gaid = gaid
            }
            val sent = try {
                HttpClient2.instanceHolder.executeGet(url, info.getParams())?.use { it.code() == 200 } ?: false
            } catch (e: Exception) {
                false
            }
            if (!sent) {
                failed.add(info)
            }
        }
        requeue(failed)
    }

    private fun requeue(infos: List<SSPInfo>) {
        if (infos.isEmpty()) return
        synchronized(pending) {
            for (info in infos.asReversed()) {
                if (pending.size >= MAX_PENDING) break
                pending.addFirst(info)
            }
        }
    }
}

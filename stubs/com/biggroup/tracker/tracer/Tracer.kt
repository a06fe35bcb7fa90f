// Stands in for com.biggroup.tracker.tracer of the maker's tracker library: Tracer hands out gesture and page
// ids once it has been initialised; AutoTrack counts the ad events per event, space, network and placement.
package com.biggroup.tracker.tracer

import java.util.concurrent.atomic.AtomicLong

class Tracer private constructor() {

    private val gesId = AtomicLong()
    @Volatile
    private var pageId: String? = null

    fun peekGesId(): Long = gesId.get()

    fun peekPageId(): String? = pageId

    fun onGesture(): Long = gesId.incrementAndGet()

    fun onPage(page: String?) {
        pageId = page
    }

    companion object {
        @Volatile
        private var sInstance: Tracer? = null

        @JvmStatic
        fun init(): Tracer = sInstance ?: synchronized(this) { sInstance ?: Tracer().also { sInstance = it } }

        @JvmStatic
        fun isInitialized(): Boolean = sInstance != null

        @JvmStatic
        fun getInstance(): Tracer = sInstance ?: throw IllegalStateException("Tracer is not initialised")
    }
}

object AutoTrack {
    private val counts = HashMap<String, Int>()

    @JvmStatic
    fun onADEvent(event: String, space: String, network: String?, placement: String) {
        val key = "$event/$space/${network ?: ""}/$placement"
        synchronized(counts) { counts[key] = (counts[key] ?: 0) + 1 }
    }

    @JvmStatic
    fun count(event: String, space: String, network: String?, placement: String): Int =
        synchronized(counts) { counts["$event/$space/${network ?: ""}/$placement"] ?: 0 }
}

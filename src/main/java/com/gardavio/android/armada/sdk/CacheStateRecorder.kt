/*
 * Two concurrent maps hold process-wide state: one from space id to its status, the other from a
 * "space|type|placement" key to a mutable RequestStats. Callers are expected to pair
 * recordRequestStart with recordRequestEnd for the same triple. The counters inside a RequestStats
 * change only while holding that object's own lock, while the maps need no extra locking.
 */
package com.gardavio.android.armada.sdk

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the cache state of each space (requesting / ready) and, per loader
 * (space, type, placement), how many requests are running and how long the last one took.
 */
object CacheStateRecorder {

    enum class CacheStatus {
        CACHE_STATUS_NONE,
        CACHE_STATUS_REQUESTING,
        CACHE_STATUS_SUCCESS
    }

    /**
     * getRequestStats hands out this same live object, so its fields can change while a caller
     * reads them.
     */
    class RequestStats {
        var running = 0
        var finished = 0
        var lastDurationMs = 0L
        var lastStartTime = 0L
    }

    private val statuses = ConcurrentHashMap<Int, CacheStatus>()
    private val requests = ConcurrentHashMap<String, RequestStats>()

    fun updateStatus(space: Int, status: CacheStatus) {
        statuses[space] = status
    }

    fun getStatus(space: Int): CacheStatus = statuses[space] ?: CacheStatus.CACHE_STATUS_NONE

    fun recordRequestStart(space: Int, type: String, placement: String) {
        val stats = requests.getOrPut(key(space, type, placement)) { RequestStats() }
        synchronized(stats) {
            stats.running++
            stats.lastStartTime = System.currentTimeMillis()
        }
    }

    fun recordRequestEnd(space: Int, type: String, placement: String, durationMs: Long) {
        // getOrPut also creates stats here, so an end with no start still gets counted.
        val stats = requests.getOrPut(key(space, type, placement)) { RequestStats() }
        synchronized(stats) {
            // The guard keeps running at zero or above when an end arrives without a matching
            // start, while finished still counts it.
            if (stats.running > 0) stats.running--
            stats.finished++
            stats.lastDurationMs = durationMs
        }
    }

    fun getRequestStats(space: Int, type: String, placement: String): RequestStats? =
        requests[key(space, type, placement)]

    /**
     * For example, space 3, type "x" and placement "p" give the key "3|x|p".
     */
    private fun key(space: Int, type: String, placement: String) = "$space|$type|$placement"
}

package com.gardavio.android.armada.core

import com.gardavio.android.armada.utility.Clock

/**
 * Remembers, per space and per space and material type, when a material was last shown and last
 * clicked (on the [Clock.elapsedRealtime] base), so that a report can carry the time since then.
 * A time of 0 means never.
 */
class MaterialEventTimeline private constructor() {

    private val spaceImpressions = HashMap<Int, Long>()
    private val typeImpressions = HashMap<String, Long>()
    private val spaceClicks = HashMap<Int, Long>()
    private val typeClicks = HashMap<String, Long>()

    private fun key(spaceId: Int, type: Int): String = "$spaceId:$type"

    @Synchronized
    fun getLastSpaceImpressionTime(spaceId: Int): Long = spaceImpressions[spaceId] ?: 0L

    @Synchronized
    fun getLastTypeImpressionTime(spaceId: Int, type: Int): Long = typeImpressions[key(spaceId, type)] ?: 0L

    @Synchronized
    fun getLastSpaceClickTime(spaceId: Int): Long = spaceClicks[spaceId] ?: 0L

    @Synchronized
    fun getLastTypeClickTime(spaceId: Int, type: Int): Long = typeClicks[key(spaceId, type)] ?: 0L

    @Synchronized
    fun recordImpression(spaceId: Int, type: Int) {
        val now = Clock.elapsedRealtime()
        spaceImpressions[spaceId] = now
        typeImpressions[key(spaceId, type)] = now
    }

    @Synchronized
    fun recordClick(spaceId: Int, type: Int) {
        val now = Clock.elapsedRealtime()
        spaceClicks[spaceId] = now
        typeClicks[key(spaceId, type)] = now
    }

    companion object {
        private val instance = MaterialEventTimeline()

        @JvmStatic
        fun getInstance(): MaterialEventTimeline = instance
    }
}

package com.android.fluyt.sdk

/**
 * Counts the data points recorded per event within the current clock hour. The first record of a new
 * hour gets back the finished hour's counts (event -> count, plus [KEY_HOUR], its start in millis)
 * once, to be recorded as [EVENT].
 */
class HourlyDP {

    companion object {
        const val EVENT = "fluyt_hourly"
        const val KEY_HOUR = "hour"
        private const val HOUR_MILLIS = 3600_000L
    }

    private var hour = -1L
    private val counts = HashMap<String, Int>()

    @Synchronized
    fun count(event: String, now: Long = System.currentTimeMillis()): HashMap<String, Any?>? {
        val h = now / HOUR_MILLIS
        var finished: HashMap<String, Any?>? = null
        if (h != hour) {
            if (counts.isNotEmpty()) {
                finished = HashMap<String, Any?>(counts)
                finished[KEY_HOUR] = hour * HOUR_MILLIS
            }
            counts.clear()
            hour = h
        }
        counts[event] = (counts[event] ?: 0) + 1
        return finished
    }
}

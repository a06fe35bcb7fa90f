// Stands in for the assist interface of the maker's counter_dp library
// (com.gardavio.android.counter_dp), which is not available: the host side that records its counts.
package com.gardavio.android.counter_dp

interface ICounterDPAssist {
    fun record(event: String, params: Map<String, Any?>)

    fun isDebug(): Boolean
}

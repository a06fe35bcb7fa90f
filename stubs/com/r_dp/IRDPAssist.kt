// Stands in for the assist interface of the maker's r_dp library (com.r_dp), which is not available:
// the host side that takes the library's "R" data points.
package com.r_dp

interface IRDPAssist {
    /** One R data point of [event] for ad [space]; [params] hold the space under RDPConst.R_DP_ADSPACE. */
    fun onRData(event: String, space: Int, params: Map<String, Any?>)

    fun isDebug(): Boolean
}

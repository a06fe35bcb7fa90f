package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.r_dp.IRDPAssist

/**
 * The r_dp library's side of Fluyt: each R data point becomes a Fluyt data point and goes on to the
 * listener ([RDataCollector]).
 */
class RDPAssist(private val assist: IFluytAssist, private val collector: FluytDataCollector) : IRDPAssist {

    interface RDataListener {
        fun onRData(event: String, space: Int, params: Map<String, Any?>)
    }

    @Volatile
    var rDataListener: RDataListener? = null

    override fun onRData(event: String, space: Int, params: Map<String, Any?>) {
        collector.record(event, params)
        rDataListener?.onRData(event, space, params)
    }

    override fun isDebug(): Boolean = assist.debugMode()
}

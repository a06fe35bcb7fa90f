package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.gardavio.android.counter_dp.ICounterDPAssist

/** The counter_dp library's side of Fluyt: its counts become Fluyt data points. */
class CounterDPAssist(private val assist: IFluytAssist, private val collector: FluytDataCollector) :
    ICounterDPAssist {

    override fun record(event: String, params: Map<String, Any?>) = collector.record(event, params)

    override fun isDebug(): Boolean = assist.debugMode()
}

package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.gardavio.android.armada.api.IArmadaDataCollector

/**
 * Armada's events: its data and consent records go to the host's assist; its internal records (its own
 * diagnostics and Fluyt's internal spaces) are Fluyt's own data points.
 */
class ArmadaDataCollector(private val assist: IFluytAssist, private val collector: FluytDataCollector) :
    IArmadaDataCollector {

    override fun recordData(event: String, data: Map<String, Any?>) {
        assist.recordData(event, data)
    }

    override fun recordInternalData(event: String, data: Map<String, Any?>) {
        collector.record(event, data)
    }

    override fun recordGdprData(event: String, data: Map<String, Any?>) {
        assist.recordData(event, data)
    }
}

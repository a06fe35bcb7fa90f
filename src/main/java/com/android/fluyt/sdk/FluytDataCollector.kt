package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist

/** Fluyt's own data points: hands each one to the assist and counts it in the hourly summary. */
class FluytDataCollector(private val assist: IFluytAssist) {

    private var hourDP: HourlyDP? = null

    fun setHourDP(hourDP: HourlyDP) {
        this.hourDP = hourDP
    }

    fun record(event: String, params: Map<String, Any?>) {
        assist.recordData(event, params)
        hourDP?.count(event)?.let { assist.recordData(HourlyDP.EVENT, it) }
    }
}

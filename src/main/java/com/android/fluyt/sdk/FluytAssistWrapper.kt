/*
 * Wraps the host's IFluytAssist and forwards every call unchanged. recordData also feeds an
 * optional HourlyDP, which setHourDP may supply after construction. Until then, no hourly counting
 * happens.
 */
package com.android.fluyt.sdk

import android.content.Context
import com.android.fluyt.api.IFluytAssist

/** The host's assist as Fluyt holds it: passes everything on and counts its data points hourly. */
class FluytAssistWrapper(private val assist: IFluytAssist) : IFluytAssist {

    private var hourDP: HourlyDP? = null

    fun setHourDP(hourDP: HourlyDP) {
        this.hourDP = hourDP
    }

    override fun initializeDP(context: Context) = assist.initializeDP(context)

    override fun debugMode(): Boolean = assist.debugMode()

    override val backupMaterialConfigs: Map<Int, String>?
        get() = assist.backupMaterialConfigs

    override val backupFunctionConfigs: Map<Int, String>?
        get() = assist.backupFunctionConfigs

    override fun recordFirebase(event: String, params: Map<String, Any?>?) = assist.recordFirebase(event, params)

    override fun recordData(event: String, params: Map<String, Any?>) {
        assist.recordData(event, params)
        // count returns a map only for the first event of a new hour. That summary goes straight
        // to the inner assist, not through this recordData, so the summary is never counted
        // itself. For example, events at 10:59 then 11:00 make the 11:00 call send the 10:00
        // hour's counts, after the 11:00 event itself.
        hourDP?.count(event)?.let { assist.recordData(HourlyDP.EVENT, it) }
    }

    override fun getToken(): String? = assist.getToken()

    override fun getAppId(): String? = assist.getAppId()

    override fun getChannelCode(): String? = assist.getChannelCode()

    override fun getRecommendChannelCode(): String? = assist.getRecommendChannelCode()

    override fun getServerRegion(): String = assist.getServerRegion()

    override fun forcePersonalizedMaterial(context: Context): Boolean = assist.forcePersonalizedMaterial(context)

    override fun optionalUsageEnabled(): Boolean = assist.optionalUsageEnabled()
}

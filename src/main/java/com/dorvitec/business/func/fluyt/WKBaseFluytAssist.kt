package com.dorvitec.business.func.fluyt

import android.content.Context
import com.android.fluyt.api.IFluytAssist
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.wwkk

/**
 * What the business library gives Fluyt: its data points, debug mode, token, channel codes and the
 * backup configs of the app's spaces, all from wwkk.
 */
class WKBaseFluytAssist : IFluytAssist {

    /** The business data points are set up by the start itself; nothing more to do here. */
    override fun initializeDP(context: Context) {
    }

    override fun debugMode(): Boolean = wwkk.isDebug()

    override val backupMaterialConfigs: Map<Int, String>?
        get() = wwkk.ibc().backupMaterialConfigs

    override val backupFunctionConfigs: Map<Int, String>?
        get() = wwkk.ibc().backupFunctionConfigs

    override fun recordFirebase(event: String, params: Map<String, Any?>?) {
        wwkk.dp()?.recordForFirebase(event, params.withoutNulls())
    }

    override fun recordData(event: String, params: Map<String, Any?>) {
        wwkk.dp()?.record(event, params.withoutNulls())
    }

    override fun getToken(): String? = wwkk.getToken()

    override fun getAppId(): String? = wwkk.app().packageName

    override fun getChannelCode(): String? = wwkk.getChannelCode()

    override fun getRecommendChannelCode(): String? = wwkk.recommendChannelCode

    override fun getServerRegion(): String = ServerLocator.getServerRegion(true).name

    override fun forcePersonalizedMaterial(context: Context): Boolean = false

    override fun optionalUsageEnabled(): Boolean = wwkk.gdprV2().isDPCollectEnabled()

    private fun Map<String, Any?>?.withoutNulls(): Map<String, Any> {
        val map = HashMap<String, Any>()
        this?.forEach { (key, value) -> if (value != null) map[key] = value }
        return map
    }
}

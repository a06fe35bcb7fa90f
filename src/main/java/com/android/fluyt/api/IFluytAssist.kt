package com.android.fluyt.api

import android.content.Context

/**
 * What the host app gives Fluyt when it calls Fluyt.initialize: its data-point channels, its debug
 * mode, the backup configs of its spaces and what Armada asks about the app (token, ids, region,
 * consent policy).
 */
interface IFluytAssist {

    /** Sets up the host's data points; called once from Fluyt.initialize. */
    fun initializeDP(context: Context)

    fun debugMode(): Boolean

    /** Backup material config (JSON text) per space, used until the server has sent one. */
    val backupMaterialConfigs: Map<Int, String>?

    /** Backup function config (JSON array text) per space, used until the server has sent one. */
    val backupFunctionConfigs: Map<Int, String>?

    /** An event for Firebase analytics. */
    fun recordFirebase(event: String, params: Map<String, Any?>?)

    /** A data point of Fluyt, Armada or the maker's data-point libraries. */
    fun recordData(event: String, params: Map<String, Any?>)

    fun getToken(): String?

    fun getAppId(): String?

    fun getChannelCode(): String?

    fun getRecommendChannelCode(): String?

    fun getServerRegion(): String

    /** Whether personalised materials are forced on for this user whatever the consent. */
    fun forcePersonalizedMaterial(context: Context): Boolean

    /** Whether optional usage data may be collected. */
    fun optionalUsageEnabled(): Boolean
}

package com.dorvitec.business.config

import com.policy.components.info.IRegionURL
import com.dorvitec.business.dpro.IWKBasePolling
import com.dorvitec.business.locating.IServerAddress
import com.dorvitec.business.locating.Region

/** The app's settings for the business library, handed to it at the start ([com.dorvitec.business.wwkk.ibc]). */
interface IBConfig {
    val userAgreementURL: IRegionURL?
    val privacyPolicyURL: IRegionURL?
    fun allowPersonalizedUsageCollect(allowed: Boolean)
    fun getServerAddress(region: Region): IServerAddress
    val validPublicKey: ArrayList<String>?
    val backupMaterialConfigs: HashMap<Int, String>?
    val feedBackEmailAddress: String?
    val backupFunctionConfigs: HashMap<Int, String>?
    fun targetAppBuildTime(): String?
    val isVip: Boolean
    val wkBasePolling: IWKBasePolling?
    val loginToken: String?
    val appName: String?
}

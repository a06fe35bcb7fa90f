/*
 * Implements IBConfig with empty answers: every nullable property returns null,
 * allowPersonalizedUsageCollect does nothing, isVip is false and targetAppBuildTime returns an
 * empty string. getServerAddress returns a new DefaultServerAddress for any region.
 */
package com.dorvitec.business.base

import com.policy.components.info.IRegionURL
import com.dorvitec.business.config.IBConfig
import com.dorvitec.business.dpro.IWKBasePolling
import com.dorvitec.business.locating.IServerAddress
import com.dorvitec.business.locating.Region

class DefaultBconfig : IBConfig {
    override val userAgreementURL: IRegionURL?
        get() = null

    override val privacyPolicyURL: IRegionURL?
        get() = null

    override fun allowPersonalizedUsageCollect(allowed: Boolean) {
    }

    override fun getServerAddress(region: Region): IServerAddress {
        // The region is ignored, and each call builds a fresh instance.
        return DefaultServerAddress()
    }

    override val validPublicKey: ArrayList<String>?
        get() = null

    override val backupMaterialConfigs: HashMap<Int, String>?
        get() = null

    override val feedBackEmailAddress: String?
        get() = null

    override val backupFunctionConfigs: HashMap<Int, String>?
        get() = null

    override fun targetAppBuildTime(): String? {
        // Returns an empty string rather than null, so callers get a non-null value.
        return  ""
    }

    override val isVip: Boolean
        get() = false

    override val wkBasePolling: IWKBasePolling?
        get() = null

    override val loginToken: String?
        get() = null

    override val appName: String?
        get() = null
}

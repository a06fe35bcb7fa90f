/*
 * Supplies the activation SDK's AbsActivateAssist with what it asks for: context, debug flag,
 * device identifiers, channel codes, server domain, trust metadata and app name. Nearly every
 * getter delegates to wwkk or a utility helper. Activator creates one instance and hands it to
 * ActivateClient.initialize.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context
import com.cloud.sdk.activate.AbsActivateAssist
import com.cloud.sdk.activate.KVParam
import com.cloud.sdk.utils.DeviceIDUtils
import com.gold.miner.mania.StringFog
import com.nip.p.TrustMeta
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.MetaData
import com.dorvitec.business.utils.TrustUtils
import com.dorvitec.business.utils.Utility
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

class ActivateAssist(private val mContext: Context) : AbsActivateAssist() {

    override fun isDebugMode(): Boolean {
        return wwkk.isDebug
    }

    override fun getContext(): Context {
        return mContext
    }

    override fun getIdentifier(): String {
        return Utils.getIdentifier(mContext)
    }

    override fun getUUID(): String {
        return DeviceIDUtils.getUUID(mContext)
    }

    override fun getChannelCode(): String {
        return wwkk.channelCode
    }

    override fun getRecommendChannelCode(): String {
        return wwkk.recommendChannelCode
    }

    /**
     * Builds three KVParams in fixed order: package name, the MetaData.getAllMetaDataString
     * result, and the GAID. After that it passes the same GAID to GaidUpload.setActivateWithGaid,
     * so each call also records that value as a side effect.
     */
    override fun getOtherParams(): MutableList<KVParam> {
        val params = ArrayList<KVParam>()
        val paramPackageName = KVParam()
        paramPackageName.key = StringFog.decrypt("")
        paramPackageName.value = wwkk.app().packageName
        params.add(paramPackageName)
        val paramMeta = KVParam()
        paramMeta.key = StringFog.decrypt("")
        paramMeta.value = MetaData.getAllMetaDataString(wwkk.app().applicationContext)
        params.add(paramMeta)
        val gaid: String = GaidUpload.getGaid()
        val gaidParam = KVParam()
        gaidParam.key = StringFog.decrypt("")
        gaidParam.value = gaid
        params.add(gaidParam)

        GaidUpload.setActivateWithGaid(gaid)
        return params
    }

    override fun getAID(): String {
        return DeviceIDUtils.getAndroidID(wwkk.app().applicationContext)
    }

    override fun getSO(): String {
        return Utility.getMncSim(wwkk.app())
    }

    override fun getServerAddress(): String {
        return DavinciHelper.getDomain()
    }

    override fun getTrustMeta(): TrustMeta {
        return TrustUtils.getMetaFromAccount()
    }

    override fun getAppName(): String {
        // A null pkg on the account becomes an empty string, so the SDK never receives null here.
        return wwkk.account().pkg ?: ""
    }

}

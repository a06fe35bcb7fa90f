package com.dorvitec.business.func.record.activate

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

/** The Google advertising id sent with an activation, and the one that the last activation carried. */
object GaidUpload {

    private const val KEY_ACTIVATE_GAID = "activate_gaid"

    fun getGaid(): String = try {
        AdvertisingIdClient.getAdvertisingIdInfo(wwkk.app().applicationContext).id ?: ""
    } catch (e: Exception) {
        ""
    }

    fun setActivateWithGaid(gaid: String) {
        SharePreUtils.getInstance().putString(KEY_ACTIVATE_GAID, gaid)
    }
}

/*
 * Reads telephony and locale details from a Context and returns them as plain strings, giving an
 * empty string or null instead of throwing when data is missing. getMcc and getMnc both call
 * getMncSim and split the operator code it returns, so each call queries the TelephonyManager
 * again.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.gold.miner.mania.StringFog

import java.util.Locale

object Utility {
    /**
     * 获取当前注册网络的运营商代码（MCC+MNC）
     * 这不是sim数据，只是当前网络的数据
     */
    fun getMncNetwork(context: Context): String {
        val manager: TelephonyManager? =
            context.getSystemService(StringFog.decrypt("")) as TelephonyManager
        // Returns an empty string when the manager or its operator value is null.
        return manager?.networkOperator ?: ""
    }

    fun getLocale(context: Context?): String {
        context ?: return ""
        context.resources?.let {
            // Joins language and country with the decrypted separator between them, then
            // lowercases the result using the default locale.
            return "${it.configuration.locale.language}${StringFog.decrypt("")}${it.configuration.locale.country}"
                .lowercase(Locale.getDefault())
        }
        return ""
    }

    fun getCountryCode(context: Context?): String {
        context ?: return ""
        context.resources?.let {
            return it.configuration.locale.country
        }
        return ""
    }

    /**
     * 获取sim运营商信息（MCC+MNC）
     */
    fun getMncSim(context: Context): String {
        val manager: TelephonyManager? =
            context.getSystemService(StringFog.decrypt("")) as TelephonyManager
        try {
            manager?.let {
                // The operator is read only when the SIM is ready; otherwise, or if the read
                // throws, the method falls through to the empty string.
                if (it.simState == TelephonyManager.SIM_STATE_READY) {
                    return it.simOperator
                }
            }
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * sim运营商代码中前三位MCC之后的MNC部分
     */
    fun getMnc(context: Context): String? {
        val mncSim = getMncSim(context)
        // Codes shorter than five characters give null; for example "46001" yields MNC "01" here
        // and MCC "460" in getMcc.
        if (!TextUtils.isEmpty(mncSim) && mncSim.length >= 5) {
            return mncSim.substring(3, mncSim.length)
        }
        return null
    }

    /**
     * sim运营商代码的前三位MCC
     */
    fun getMcc(context: Context): String? {
        val mncSim = getMncSim(context)
        if (!TextUtils.isEmpty(mncSim) && mncSim.length >= 5) {
            return mncSim.substring(0, 3)
        }
        return null
    }
}

/*
 * Classifies the device's current connection as none, WiFi, 2G, 3G, 4G or other mobile, and finds
 * a local IPv4 address. getNetworkState is the core: getNetworkStateDisplayName and isWifi both
 * call it, and it asks the system afresh on every call. The object caches nothing between calls.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

import com.gold.miner.mania.StringFog

import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtils {
    /**
     * getNetworkState returns only these six codes.
     */
    val NETWORK_NONE = 0            // 没有网络的情况
    val NETWORK_WIFI = 1            // WIFI情况
    val NETWORK_2G = 2              // 移动2G情况
    val NETWORK_3G = 3              // 移动3G情况
    val NETWORK_4G = 4              // 移动4G情况
    val NETWORK_MOBILE = 5          // 移动网络其它情况

    /**
     * Walks every network interface and each of its addresses in enumeration order. It returns the
     * first IPv4 address that is not loopback, so on a device with several interfaces the answer
     * depends on the order the system lists them.
     */
    val ipAddressString: String
        get() {
            try {
                val enNetI = NetworkInterface
                        .getNetworkInterfaces()
                while (enNetI.hasMoreElements()) {
                    val netI = enNetI
                            .nextElement()
                    val enumIpAddr = netI
                            .getInetAddresses()
                    while (enumIpAddr.hasMoreElements()) {
                        val inetAddress = enumIpAddr.nextElement()
                        if (inetAddress is Inet4Address) {
                            if (!inetAddress.isLoopbackAddress()) {
                                return inetAddress.getHostAddress()
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any failure while enumerating is printed and ignored, so the getter falls
                // through to the empty result.
                ex.printStackTrace()
            }

            return ""
        }

    /**
     * Returns NETWORK_NONE unless the active network exists and is available. WiFi is checked
     * first and wins even when it is only CONNECTING. Mobile is checked next, and the result is
     * NETWORK_NONE if the mobile NetworkInfo is null or is neither connected nor connecting.
     */
    fun getNetworkState(context: Context): Int {
        val connectivity = context
                .getSystemService(StringFog.decrypt("")) as ConnectivityManager
        val info = connectivity.getActiveNetworkInfo()
        if (info != null && info.isAvailable()) {
            val wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (wifiInfo != null) {
                val state = wifiInfo.getState()
                if (state != null)
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                        return NETWORK_WIFI
                    }
            }

            // This point is reached only when WiFi is absent or not connected or connecting.
            val networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (networkInfo != null) {
                val state = networkInfo.getState()
                val strSubTypeName = networkInfo.getSubtypeName()
                if (state != null)
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                        // The generation comes from the active network's subtype, while the
                        // connected check uses the mobile NetworkInfo. For example, an active LTE
                        // subtype with mobile CONNECTED yields NETWORK_4G.
                        when (info.getSubtype()) {
                            TelephonyManager.NETWORK_TYPE_GPRS,
                            TelephonyManager.NETWORK_TYPE_EDGE,
                            TelephonyManager.NETWORK_TYPE_CDMA,
                            TelephonyManager.NETWORK_TYPE_1xRTT,
                            TelephonyManager.NETWORK_TYPE_IDEN
                            -> return NETWORK_2G

                            TelephonyManager.NETWORK_TYPE_UMTS,
                            TelephonyManager.NETWORK_TYPE_HSDPA,
                            TelephonyManager.NETWORK_TYPE_EVDO_A,
                            TelephonyManager.NETWORK_TYPE_HSPA,
                            TelephonyManager.NETWORK_TYPE_EVDO_0,
                            TelephonyManager.NETWORK_TYPE_HSUPA,
                            TelephonyManager.NETWORK_TYPE_EVDO_B,
                            TelephonyManager.NETWORK_TYPE_HSPAP,
                            TelephonyManager.NETWORK_TYPE_EHRPD
                            -> return NETWORK_3G

                            TelephonyManager.NETWORK_TYPE_LTE
                            -> return NETWORK_4G
                            else -> {
                                // For an unlisted subtype, the mobile subtype name is compared
                                // case-insensitively against three decoded names, and a match
                                // counts as 3G. A null subtype name matches none of them through
                                // Kotlin's nullable equals, so it yields NETWORK_MOBILE.
                                if (strSubTypeName.equals(StringFog.decrypt(""), ignoreCase = true) ||
                                        strSubTypeName.equals(StringFog.decrypt(""), ignoreCase = true) ||
                                        strSubTypeName.equals(StringFog.decrypt(""), ignoreCase = true)
                                ) {
                                    return NETWORK_3G
                                } else {
                                    return NETWORK_MOBILE
                                }
                            }

                        }
                    } else {
                        return NETWORK_NONE
                    }
            }
        } else {
            return NETWORK_NONE
        }

        return NETWORK_NONE
    }

    /**
     * Maps each of the six codes to its own decoded label. The last return covers any value
     * outside those six.
     */
    fun getNetworkStateDisplayName(context: Context): String {
        val state = getNetworkState(context)
        if (state == NETWORK_2G) {
            return StringFog.decrypt("")
        } else if (state == NETWORK_3G) {
            return StringFog.decrypt("")
        } else
            if (state == NETWORK_4G) {
                return StringFog.decrypt("")
            } else if (state == NETWORK_WIFI) {
                return StringFog.decrypt("")
            } else if (state == NETWORK_MOBILE) {
                return StringFog.decrypt("")
            } else if (state == NETWORK_NONE) {
                return StringFog.decrypt("")
            }
        return StringFog.decrypt("")
    }

    /**
     * Returns true also while WiFi is only connecting, because it reuses getNetworkState's WiFi
     * rule.
     */
    fun isWifi(context: Context): Boolean {
        return getNetworkState(context) == NETWORK_WIFI
    }
}

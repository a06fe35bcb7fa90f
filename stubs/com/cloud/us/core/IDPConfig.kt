// Stands in for com.cloud.us.core.IDPConfig of the maker's usage (data point) library: what the app tells
// DPRecorder (token, server, ports, upload intervals); each member has a default that the app may override.
package com.cloud.us.core

import com.nip.p.TrustMeta

abstract class IDPConfig {
    open fun getToken(): String? = null
    open fun isDebugMode(): Boolean = false
    open fun onTokenInvalid() {}
    open fun getHttpPort(): Int = 80
    open fun getHttpsPort(): Int = 443
    open fun getServerAddress(): String = ""

    /** Hours between two uploads of the device info of the given kind. */
    open fun getInfoInterval(label: Int): Int = 24
    open fun recordCrash(message: String?, throwable: Throwable?) {}

    /** Records are uploaded without a send() call once this long has passed since the last upload. */
    open fun getForceUploadInterval(): Long = 30 * 60_000L
    open fun getTrustMeta(): TrustMeta? = null
    open fun getStrategyFileContent(): String = ""
    open fun getAlarmInterval(): Long = 60 * 60_000L
    open fun onStrategyUpdate(interval: Boolean) {}
}

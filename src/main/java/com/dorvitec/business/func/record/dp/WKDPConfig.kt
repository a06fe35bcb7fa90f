/*
 * Supplies DPRecorder with its configuration, read from app state: the token, debug flag, server
 * address and ports, trust metadata, strategy text and several intervals. It cuts the forced
 * upload interval to five seconds within an hour of the last stored login time. It shortens one
 * info interval when GDPR data point collection is enabled, and runs activation again when the
 * recorder reports an invalid token.
 */
package com.dorvitec.business.func.record.dp

import com.cloud.us.core.IDPConfig
import com.gold.miner.mania.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.nip.p.TrustMeta
import com.dorvitec.business.wwkk
import com.dorvitec.business.config.ConfigManager
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.TrustUtils
import java.util.Locale

class WKDPConfig : IDPConfig() {

    companion object {
        private const val REAL_TIME_USE_UPLOAD_INTERVAL = 3600_000L

        /**
         * 每多久对上报事件限流
         */
        private const val MIN_REAL_TIME_UPLOAD_INTERVAL_PER_SEND = 5_000L

        private const val INFO_APPS = 3

        private const val INTERVAL_INFO_APPS = 1
    }

    override fun getToken(): String? = wwkk.token

    override fun isDebugMode(): Boolean = wwkk.isDebug()

    override fun onTokenInvalid() {
        Activator.getInstance(wwkk.app().applicationContext).activate()
    }

    override fun getHttpPort(): Int = DavinciHelper.getServerPort(false)

    override fun getHttpsPort(): Int = DavinciHelper.getServerPort(true)

    override fun getServerAddress(): String = ServerLocator.getServerAddress()

    /**
     * Returns 1 only for INFO_APPS while collection is allowed; every other case defers to the
     * base class.
     */
    override fun getInfoInterval(label: Int): Int {
        return when {
            wwkk.gdprV2().isDPCollectEnabled() && label == INFO_APPS -> {
                INTERVAL_INFO_APPS
            }
            else -> super.getInfoInterval(label)
        }
    }

    override fun recordCrash(message: String?, throwable: Throwable?) {
        // Only the throwable reaches Crashlytics; the message is dropped, and a null throwable
        // records nothing.
        throwable?.let(FirebaseCrashlytics.getInstance()::recordException)
    }

    override fun getForceUploadInterval(): Long {
        return when {
            lessThanOneHourSinceLastActivation() -> MIN_REAL_TIME_UPLOAD_INTERVAL_PER_SEND
            else -> super.getForceUploadInterval()
        }
    }

    /**
     * 距离上次激活小于1h
     */
    private fun lessThanOneHourSinceLastActivation(): Boolean {
        // Example: a time stored 30 minutes ago gives 1_800_000 ms, within 3_600_000, so true. The
        // default 0 when nothing is stored gives the whole epoch time, so false, and a future
        // stored time gives a negative interval, also false.
        val currentTimeMillis = System.currentTimeMillis()
        val lastLoginTime = SharePreUtils.getInstance().getLong(StringFog.decrypt(""), 0L)
        val intervalFromLastLoginTime = currentTimeMillis - lastLoginTime
        if (wwkk.isDebug()) {
            wwkk.log(
                StringFog.decrypt(""),
                String.format(
                    Locale.US, StringFog.decrypt(""),
                    currentTimeMillis,
                    lastLoginTime,
                    intervalFromLastLoginTime
                )
            )
        }
        return intervalFromLastLoginTime > 0 && intervalFromLastLoginTime <= REAL_TIME_USE_UPLOAD_INTERVAL
    }

    override fun getTrustMeta(): TrustMeta {
        return TrustUtils.getMetaFromAccount()
    }

    /**
     * A missing config yields an empty string rather than null.
     */
    override fun getStrategyFileContent(): String = ConfigManager.getConfig(StringFog.decrypt("")) ?: ""

    /**
     * 600_000 ms, ten minutes.
     */
    override fun getAlarmInterval(): Long = 1000L * 60 * 10

    override fun onStrategyUpdate(interval: Boolean) {
        // no op
    }
}

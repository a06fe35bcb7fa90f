/*
 * Gathers AdMob consent state and applies it to ad requests. requestConsentInfo takes a publisher
 * id out of the placement string and asks the consent SDK once per process. ConsentUpdateListener
 * stores the outcome in ConsentPreferences, and a failure clears the once-only flag so a later
 * call can retry. configureAdRequest reads the host's personalization choice and adds matching
 * network extras to each AdRequest builder.
 */
package com.gardavio.android.armada.impl.admob

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.ConsentPreferences
import com.gardavio.android.armada.impl.PLF
import com.gold.miner.mania.StringFog
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

object AdConsentManager {
    /**
     * Set just before the consent update is sent and cleared only on failure. While a request is
     * pending or after it succeeds, further calls return early.
     */
    private var consentRequested = false

    /**
     * 获取用户是否允许个性化数据
     */
    fun requestConsentInfo(pl: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        if (consentRequested) {
            return
        }

        if (TextUtils.isEmpty(pl)) {
            return
        }
        // The publisher id runs from the first match of the start marker up to, but not including,
        // the first match of the end marker. If either marker is missing, they are out of order or
        // the slice is empty, the placement is recorded through recordConsentData and no consent
        // request is made.
        val start: Int = pl.indexOf(StringFog.decrypt(""))
        val end: Int = pl.indexOf(StringFog.decrypt(""))
        if (start < 0 || end < 0) {
            recordConsentData(pl)
            return
        }
        if (start >= end) {
            recordConsentData(pl)
            return
        }
        val publisherId: String = pl.substring(start, end)
        if (TextUtils.isEmpty(publisherId)) {
            recordConsentData(pl)
            return
        }
        consentRequested = true
        ConsentInformation.getInstance(ArmadaInitializer.hostContext).requestConsentInfoUpdate(
            arrayOf(publisherId), ConsentUpdateListener()
        )
    }

    /**
     * Only an allowPersonalizedMaterial value of 0 or 1 changes the builder and saves the choice.
     * A null sArmada or any other value leaves the request untouched.
     */
    fun configureAdRequest(builder: AdRequest.Builder) {
        val ads: IArmada? = ArmadaInitializer.sArmada
        if (ads != null && ads.allowPersonalizedMaterial() == 0) {
            val extras: Bundle = Bundle()
            extras.putString(StringFog.decrypt(""), StringFog.decrypt(""))
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            ConsentPreferences.saveConsent(PLF.am, false)
        } else if (ads != null && ads.allowPersonalizedMaterial() == 1) {
            val extras: Bundle = Bundle()
            extras.putString(StringFog.decrypt(""), StringFog.decrypt(""))
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            ConsentPreferences.saveConsent(PLF.am, true)
        }
    }

    private fun recordConsentData(pl: String) {
        val map: MutableMap<String, String> = HashMap()
        map[StringFog.decrypt("")] = pl
        map[StringFog.decrypt("")] = StringFog.decrypt("")
        ArmadaInitializer.sDataCollect?.recordInternalData(StringFog.decrypt(""), map)
    }

    class ConsentUpdateListener : ConsentInfoUpdateListener {
        /**
         * Saves true when the device is known to be outside the EEA, or when the user chose
         * personalized ads. An EEA or unknown location with any other status saves false.
         */
        override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
            ConsentPreferences.saveConsent(
                PLF.am,
                !ConsentInformation.getInstance(ArmadaInitializer.hostContext).isRequestLocationInEeaOrUnknown
                        || consentStatus == ConsentStatus.PERSONALIZED
            )
        }

        override fun onFailedToUpdateConsentInfo(errorDescription: String) {
            consentRequested = false
        }

    }
}

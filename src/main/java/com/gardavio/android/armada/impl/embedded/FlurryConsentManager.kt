/*
 * Builds Flurry consent objects and attaches one to a FlurryAgent builder based on the host's
 * personalization setting, then records that choice in ConsentPreferences. Each consent object is
 * created on its first request and cached in this singleton, so every later call in the process
 * reuses the same instance.
 */
package com.gardavio.android.armada.impl.embedded

import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryConsent
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.ConsentPreferences
import com.gardavio.android.armada.impl.PLF
import com.gold.miner.mania.StringFog
import java.util.HashMap

/**
 * Manage consent status for flurry
 * @see FlurryConsent
 */
object FlurryConsentManager {

    /**
     * Lazily filled cache that stays null until the matching getter runs for the first time.
     */
    private var personalizedConsent: FlurryConsent? = null
    private var nonPersonalizedConsent: FlurryConsent? = null

    /**
     * Builds the consent with a one-entry string map on the first call and returns that same
     * instance on later calls, so the cast never sees null.
     */
    fun getPersonalizedConsent(): FlurryConsent {
        if (personalizedConsent == null) {
            val consentStrings = HashMap<String, String>()
            consentStrings[StringFog.decrypt("")] = StringFog.decrypt("")
            personalizedConsent = FlurryConsent(true, consentStrings)
        }

        return personalizedConsent as FlurryConsent
    }

    fun getNonPersonalizedConsent(): FlurryConsent {
        if (nonPersonalizedConsent == null) {
            val consentStrings = HashMap<String, String>()
            consentStrings[StringFog.decrypt("")] = StringFog.decrypt("")
            nonPersonalizedConsent = FlurryConsent(true, consentStrings)
        }

        return nonPersonalizedConsent as FlurryConsent
    }

    /**
     * Apply user consent settings to [FlurryAgent]
     * @see getPersonalizedConsent
     * @see getNonPersonalizedConsent
     */
    fun applyConsent(builder: FlurryAgent.Builder) {
        val armada = ArmadaInitializer.sArmada
        // Only the values 0 and 1 are handled. When sArmada is null or returns any other value,
        // the builder gets no consent and the stored platform consent is left unchanged.
        if (armada != null && armada.allowPersonalizedMaterial() == 0) {
            builder.withConsent(getNonPersonalizedConsent())
            ConsentPreferences.updateEmbeddedPlatformConsent(PLF.flr, false)
        } else if (armada != null && armada.allowPersonalizedMaterial() == 1) {
            builder.withConsent(getPersonalizedConsent())
            ConsentPreferences.updateEmbeddedPlatformConsent(PLF.flr, true)
        }
    }
}

package com.gardavio.android.armada.impl

import android.content.Context

/**
 * Stores, per ad network, whether the user allowed personalised materials, as it was last handed
 * to that network's SDK.
 */
object ConsentPreferences {

    private const val PREFS_NAME = "armada_consent"

    fun saveConsent(platform: PLF, personalized: Boolean) {
        val context = ArmadaInitializer.hostContext ?: return
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(platform.getPlatformName(), personalized)
            .apply()
    }

    fun updateEmbeddedPlatformConsent(platform: PLF, personalized: Boolean) = saveConsent(platform, personalized)
}

/*
 * Passes the host's personalization choice to Unity Ads as SDK metadata and records it in
 * ConsentPreferences under PLF.unt. It runs from UnityAdsManager before the SDK is initialized. If
 * the choice is missing or not 0 or 1, nothing is written.
 */
package com.gardavio.android.armada.impl.unity

import android.content.Context
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.ConsentPreferences
import com.gardavio.android.armada.impl.PLF
import com.gold.miner.mania.StringFog
import com.unity3d.ads.metadata.MetaData

internal object UnityConsent {

    fun applyPersonalization(context: Context) {
        // Exceptions are swallowed, so a consent failure never stops the Unity initialization that
        // follows.
        try {
            // Other allowPersonalizedMaterial values leave the MetaData untouched.
            val consentMetaData = ArmadaInitializer.sArmada?.let {
                when (it.allowPersonalizedMaterial()) {
                    0 -> false
                    1 -> true
                    else -> null
                }
            }
            // Null here covers both a missing sArmada and an unrecognized value; metadata and
            // saved preference are written together or not at all.
            if (consentMetaData != null) {
                val metaData = MetaData(context)
                metaData.set(StringFog.decrypt(""), consentMetaData)
                metaData.commit()
                ConsentPreferences.saveConsent(PLF.unt, consentMetaData)
            }
        } catch (exception: Exception) {
        }
    }
}

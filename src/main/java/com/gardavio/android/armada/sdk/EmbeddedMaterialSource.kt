/*
 * A MaterialController for embedded ads that takes its priority from the ad spec. On each config
 * load it pushes one image-preload flag into every loader that supports preloading. loadAds turns
 * the materials collected for a priority into EmbeddedMaterialAd objects, and scheduleShow is
 * loadAds at the default priority.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.StripMaterial
import com.gardavio.android.armada.core.StripMaterial2
import com.gardavio.android.armada.http.AdConfig2
import com.gardavio.android.armada.material.PreloadableMaterial
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.ArmadaConfigStore
import com.gold.miner.mania.StringFog

open class EmbeddedMaterialSource(adContext: AdContext): MaterialController(adContext) {
    override fun getPriority(): Int {
        return getAdSpec().getPriority()
    }

    override fun onConfigLoaded(config: AdConfig2?) {
        // Local setting wins over the loaded config when local config is in use
        val preloadImage = if (getLoadControllerInstance().usesLocalConfig) {
            ArmadaConfigStore.isImagePreloadEnabled(getAdSpec().unitId())
        } else {
            // When local config is not in use, a null config turns preloading off.
            config != null && config.preloadImage
        }

        getLoaders().forEach {
            if (it is PreloadableMaterial) {
                it.setPreloadImage(preloadImage)
            }
        }
    }

    /**
     * The default priority is read from the spec on every call, so it follows the spec's current
     * value.
     */
    fun loadAds(context: Context, priority: Int = getPriority()): List<EmbeddedMaterialAd> {
        if (ArmadaManager.sDebugMode) {
            AppLog.logInfo(getAdSpec(), StringFog.decrypt("") + priority + StringFog.decrypt(""))
        }
        val materials = collectMaterials(context, priority)
        val adList = mutableListOf<EmbeddedMaterialAd>()
        // Order is kept, StripMaterial2 items are wrapped in StripMaterial, and any other material
        // type is dropped from the result.
        materials.forEach {
            if (it is EmbeddedMaterialAd) {
                adList.add(it)
            } else if (it is StripMaterial2) {
                adList.add(StripMaterial(it))
            }
        }
        return adList
    }

    fun scheduleShow(context: Context): List<EmbeddedMaterialAd> {
        return loadAds(context)
    }
}

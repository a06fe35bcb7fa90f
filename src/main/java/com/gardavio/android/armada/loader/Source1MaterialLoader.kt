package com.gardavio.android.armada.loader

import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.material.PreloadableMaterial
import com.gardavio.android.armada.sdk.AdContext

/**
 * Loader of source type 1: embedded (native) materials, as many cached as the space asks for.
 * With image preloading on, each loaded material's banner and icon are fetched to disk at once.
 */
class Source1MaterialLoader(adSlot: AdContext, impl: LoadImpl, placementId: String?, loadIndex: Int) :
    BaseMaterialLoader(adSlot, impl, placementId, loadIndex), PreloadableMaterial {

    @Volatile
    private var preloadImage = false

    override fun setPreloadImage(preload: Boolean) {
        preloadImage = preload
    }

    override fun getCacheCapacity(): Int = maxOf(1, getAdSlot().adCount())

    override fun createMaterial(impl: MaterialImpl): BaseMaterial {
        val material = EmbeddedMaterialAd(getAdSlot(), impl, getExpireMillis(), getLoadIndex())
        if (preloadImage) {
            material.preloadImages()
        }
        return material
    }
}

/*
 * Wraps each loaded impl of a strip space in a StripMaterial2 that carries the space's expiry and
 * load index. The base loader does the loading and caching.
 */
package com.gardavio.android.armada.loader

import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.StripMaterial2
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdContext

/**
 * Loader of source type 3: strip (banner) materials, kept one at a time.
 */
class Source3MaterialLoader(adSlot: AdContext, impl: LoadImpl, placementId: String?, loadIndex: Int) :
    BaseMaterialLoader(adSlot, impl, placementId, loadIndex) {

    /**
     * Keeps one cached strip whatever the space's adCount; Source1MaterialLoader keeps up to
     * adCount instead.
     */
    override fun getCacheCapacity(): Int = 1

    override fun createMaterial(impl: MaterialImpl): BaseMaterial =
        StripMaterial2(getAdSlot(), impl, getExpireMillis(), getLoadIndex())
}

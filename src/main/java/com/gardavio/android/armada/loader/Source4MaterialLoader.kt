/*
 * Wraps each loaded impl of an incentive space in a FullScreenMaterial that carries the space's
 * expiry and load index. The base loader does the loading and caching.
 */
package com.gardavio.android.armada.loader

import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.FullScreenMaterial
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdContext

/**
 * Loader of source type 4: incentive (rewarded) materials, kept one at a time.
 */
class Source4MaterialLoader(adSlot: AdContext, impl: LoadImpl, placementId: String?, loadIndex: Int) :
    BaseMaterialLoader(adSlot, impl, placementId, loadIndex) {

    /**
     * Keeps one cached incentive whatever the space's adCount; Source1MaterialLoader keeps up to
     * adCount instead.
     */
    override fun getCacheCapacity(): Int = 1

    override fun createMaterial(impl: MaterialImpl): BaseMaterial =
        FullScreenMaterial(getAdSlot(), impl, getExpireMillis(), getLoadIndex())
}

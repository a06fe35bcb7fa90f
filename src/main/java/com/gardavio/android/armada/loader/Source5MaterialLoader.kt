/*
 * Wraps each loaded impl of a notification space in a LoadedMaterial that carries the space's
 * expiry and load index. The base loader does the loading and caching.
 */
package com.gardavio.android.armada.loader

import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.LoadedMaterial
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdContext

/**
 * Loader of source type 5: notification materials, kept one at a time.
 */
class Source5MaterialLoader(adSlot: AdContext, impl: LoadImpl, placementId: String?, loadIndex: Int) :
    BaseMaterialLoader(adSlot, impl, placementId, loadIndex) {

    /**
     * Keeps one cached notification whatever the space's adCount; Source1MaterialLoader keeps up
     * to adCount instead.
     */
    override fun getCacheCapacity(): Int = 1

    override fun createMaterial(impl: MaterialImpl): BaseMaterial =
        LoadedMaterial(getAdSlot(), impl, getExpireMillis(), getLoadIndex())
}

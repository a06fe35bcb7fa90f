/*
 * Holds Vungle loaders that asked for an ad before the SDK finished initializing and releases them
 * all on the SDK's init result. On success each loader starts its own load; on failure each is
 * failed. The list is then emptied, so each pending loader is served once.
 */
package com.gardavio.android.armada.impl.h

import com.vungle.warren.InitCallback
import com.vungle.warren.error.VungleException
import java.util.concurrent.CopyOnWriteArrayList

internal class VungleInitializer private constructor() : InitCallback {
    /**
     * Copy-on-write, so the loops below walk a snapshot and adds from other threads cannot break
     * the iteration.
     */
    private val pendingLoaders = CopyOnWriteArrayList<VungleLoader>()

    companion object {
        val instance by lazy { VungleInitializer() }
    }


    fun addPendingLoader(loader: VungleLoader) {
        pendingLoaders.add(loader)
    }

    override fun onSuccess() {
        for (loader in pendingLoaders) {
            loader.loadAd()
        }
        pendingLoaders.clear()
    }

    override fun onError(throwable: VungleException) {
        for (loader in pendingLoaders) {
            loader.failLoad()
        }
        pendingLoaders.clear()
    }

    override fun onAutoCacheAdAvailable(placementId: String?) {

    }
}

package com.gardavio.android.armada.impl.h

import com.vungle.warren.InitCallback
import com.vungle.warren.error.VungleException
import java.util.concurrent.CopyOnWriteArrayList

internal class VungleInitializer private constructor() : InitCallback {
    private val listeners = CopyOnWriteArrayList<VungleLoader>()

    companion object {
        val instance by lazy { VungleInitializer() }
    }


    fun addPendingLoader(loadImpl: VungleLoader) {
        listeners.add(loadImpl)
    }

    override fun onSuccess() {
        for (listener in listeners) {
            listener.loadAd()
        }
        listeners.clear()
    }

    override fun onError(throwable: VungleException) {
        for (listener in listeners) {
            listener.failLoad()
        }
        listeners.clear()
    }

    override fun onAutoCacheAdAvailable(placementId: String?) {

    }
}

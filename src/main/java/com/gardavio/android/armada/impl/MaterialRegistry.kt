package com.gardavio.android.armada.impl

import java.util.WeakHashMap

/**
 * Keeps the network creative that a material held when it was destroyed (HTML creatives of the
 * CMS network), until the material is removed. Weak keys: a material that is gone drops its entry.
 */
object MaterialRegistry {

    private val saved = WeakHashMap<MaterialImpl, Any?>()

    val instance: MaterialRegistry
        get() = this

    @Synchronized
    fun saveMaterial(material: MaterialImpl, creative: Any?) {
        saved[material] = creative
    }

    @Synchronized
    fun remove(material: MaterialImpl) {
        saved.remove(material)
    }
}

package com.gardavio.android.armada.core

import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.loader.BaseMaterialLoader
import java.util.WeakHashMap

/**
 * Keeps, per loader, the clickable elements that the space config names, and hands them to each
 * material that the loader delivers.
 */
class ResultRecorder {

    private class Elements(val elements: List<MtrVElm>, val canClickAll: Boolean)

    private val elementsByLoader = WeakHashMap<BaseMaterialLoader, Elements>()

    @Synchronized
    fun putElements(loader: BaseMaterialLoader, elements: ArrayList<MtrVElm>, canClickAll: Boolean) {
        elementsByLoader[loader] = Elements(ArrayList(elements), canClickAll)
    }

    @Synchronized
    fun record(loader: BaseMaterialLoader, material: BaseMaterial) {
        val entry = elementsByLoader[loader] ?: return
        material.onMaterialsLoaded(entry.elements, entry.canClickAll)
    }
}

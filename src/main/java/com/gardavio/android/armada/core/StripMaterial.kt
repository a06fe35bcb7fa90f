package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.api.StripRefreshListener

/**
 * A strip (banner) material taken from an embedded space: it has no texts or images of its own,
 * and is shown by adding the network's banner view into a container. Everything goes to the
 * wrapped strip, which also keeps receiving the network's callbacks.
 */
internal class StripMaterial(private val stripMaterial: StripMaterial2) :
    EmbeddedMaterialAd(
        stripMaterial.adWrapper,
        stripMaterial.materialImpl,
        stripMaterial.getValidDuration(),
        stripMaterial.getIndex()
    ),
    IStripMaterial {

    init {
        setRequestTime(stripMaterial.getRequestTime())
        requestKind = stripMaterial.requestKind
        loaderType = stripMaterial.loaderType
        placement = stripMaterial.placement
        sourceName = stripMaterial.sourceName
        cacheKey = stripMaterial.cacheKey

        materialImpl.setMaterialImplListener(stripMaterial)
    }

    override fun addStrip(group: ViewGroup) {
        stripMaterial.addStrip(group)
    }

    override fun resume() {
        stripMaterial.resume()
    }

    override fun pause() {
        stripMaterial.pause()
    }

    override fun setRefreshListener(listener: StripRefreshListener) {
        stripMaterial.setRefreshListener(listener)
    }

    override fun isRefreshSuccess(): Boolean = stripMaterial.isRefreshSuccess()

    override fun getStripId(): String? = stripMaterial.getStripId()

    override fun setStripId(id: String?) {
        stripMaterial.setStripId(id)
    }

    /** The banner view takes its own clicks once added; there is nothing to register. */
    override fun registerClickView(context: Context, parentView: View, viewFinder: ViewFinder?) {
    }

    override fun onShown() {
        stripMaterial.onShown()
    }

    override fun onClick() {
        stripMaterial.onClick()
    }

    override fun onClose() {
        stripMaterial.onClose()
    }

    override fun destroy() {
        stripMaterial.destroy()
    }

    override fun setOnMaterialClickListener(mcl: OnMaterialClickListener) {
        stripMaterial.setOnMaterialClickListener(mcl)
    }

    override fun setOnMaterialCloseListener(mcl: OnMaterialCloseListener) {
        stripMaterial.setOnMaterialCloseListener(mcl)
    }
}

/*
 * Wraps an EmbeddedMaterialAd so it can be shown as a popup: the constructor hands the wrapped
 * material's wrapper, impl, valid duration and index to MaterialCore, and init copies its request
 * data. Every content, view and callback call is forwarded to the wrapped material. display()
 * needs ArmadaManager.sPopupDisplay to be set before it is called; without it nothing is shown and
 * false is returned.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * An embedded (native) material taken from a popup space: shown as a popup through the host's
 * popup display, whose screen lays the wrapped material out. Everything else goes to the wrapped
 * material, which also keeps receiving the network's callbacks.
 */
class MaterialWrapper(private val embeddedMaterial: EmbeddedMaterialAd) :
    MaterialCore(
        embeddedMaterial.adWrapper,
        embeddedMaterial.materialImpl,
        embeddedMaterial.getValidDuration(),
        embeddedMaterial.getIndex()
    ),
    IEmbeddedMaterial {

    init {
        // These three calls copy the wrapped material's request time, request kind and loader type
        // through MaterialCore's init overloads, so this wrapper carries the original request's
        // data rather than values of its own.
        init(embeddedMaterial.getRequestTime())
        init(embeddedMaterial.requestKind)
        init(embeddedMaterial.loaderType)
        placement = embeddedMaterial.placement
        sourceName = embeddedMaterial.sourceName
        cacheKey = embeddedMaterial.cacheKey

        // Points the shared impl's listener back at the wrapped material, so the network's events
        // keep reaching the object that also holds the click and close listeners set through this
        // wrapper.
        materialImpl.setMaterialImplListener(embeddedMaterial)
    }

    fun getEmbeddedMaterial(): EmbeddedMaterialAd {
        return embeddedMaterial
    }

    /**
     * Hands this wrapper, not the wrapped material, to the popup display with no style; true only
     * means showAsPopup was called, not that the popup appeared.
     */
    override fun display(): Boolean {
        val popupDisplay = ArmadaManager.sPopupDisplay ?: return false
        popupDisplay.showAsPopup(this, null)
        return true
    }

    override fun isCanClickAllView(): Boolean = embeddedMaterial.isCanClickAllView()

    override val iconUrl: String?
        get() = embeddedMaterial.iconUrl

    override val bannerUrl: String?
        get() = embeddedMaterial.bannerUrl

    override val actionTitle: String?
        get() = embeddedMaterial.actionTitle

    override val title: String?
        get() = embeddedMaterial.title

    override val description: String?
        get() = embeddedMaterial.description

    override val rating: Double
        get() = embeddedMaterial.rating

    override val extraInfo: String
        get() = embeddedMaterial.extraInfo

    override fun hasIcon(): Boolean = embeddedMaterial.hasIcon()

    override fun loadIcon(view: ImageView) {
        embeddedMaterial.loadIcon(view)
    }

    override fun loadBanner(view: ImageView) {
        embeddedMaterial.loadBanner(view)
    }

    override fun registerClickView(context: Context, parentView: View) {
        embeddedMaterial.registerClickView(context, parentView)
    }

    override fun onShown() {
        embeddedMaterial.onShown()
    }

    override fun onClick() {
        embeddedMaterial.onClick()
    }

    override fun onClose() {
        embeddedMaterial.onClose()
    }

    override fun destroy() {
        embeddedMaterial.destroy()
    }

    override fun setOnMaterialClickListener(mcl: OnMaterialClickListener) {
        embeddedMaterial.setOnMaterialClickListener(mcl)
    }

    override fun setOnMaterialCloseListener(mcl: OnMaterialCloseListener) {
        embeddedMaterial.setOnMaterialCloseListener(mcl)
    }
}

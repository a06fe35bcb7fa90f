/*
 * Presents an existing StripMaterial2 as a popup while forwarding all strip behaviour to it. The
 * constructor copies the wrapped material's ad wrapper, implementation, valid duration, index,
 * request time, request kind, loader type, placement and source name into the MaterialCore base.
 * Every IStripMaterial call is passed straight to the wrapped instance, so strip id, refresh state
 * and listeners live in one place. The showAsPopup overloads fill missing arguments with 0 and end
 * in the four-argument version.
 */
package com.gardavio.android.armada.core

import android.view.ViewGroup
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.sdk.ArmadaManager

internal class PopupStripMaterial(val stripMaterial: StripMaterial2) :
    MaterialCore(stripMaterial.adWrapper,
            stripMaterial.materialImpl,
            stripMaterial.getValidDuration(),
            stripMaterial.getIndex()),
    IStripMaterial {

    init {
        init(stripMaterial.getRequestTime())
        init(stripMaterial.requestKind)
        init(stripMaterial.loaderType)
        placement = stripMaterial.placement
        sourceName = stripMaterial.sourceName

        // Implementation events go to the wrapped material rather than this wrapper, so its
        // refresh flag and refresh listener are the ones updated.
        materialImpl.setMaterialImplListener(stripMaterial)
    }

    override fun getStripId(): String? {
        return stripMaterial.getStripId()
    }

    override fun setStripId(id: String?) {
        stripMaterial.setStripId(id)
    }

    override fun isRefreshSuccess(): Boolean {
        return stripMaterial.isRefreshSuccess()
    }

    override fun showAsPopup() {
        showAsPopup(0)
    }

    override fun showAsPopup(type: Int) {
        showAsPopup(type, 0)
    }

    override fun showAsPopup(type: Int, delay: Long) {
        showAsPopup(type, delay, 0)
    }

    /**
     * The type, delay and duration values are not read here; the display receives this wrapper and
     * a null second argument. When ArmadaManager.sPopupDisplay is null, nothing is shown and
     * onShown is not reported.
     */
    override fun showAsPopup(type: Int, delay: Long, duration: Long) {
        ArmadaManager.sPopupDisplay?.let {
            it.showAsPopup(this, null)

            stripMaterial.onShown()
        }
    }

    override fun onShown() {
        stripMaterial.onShown()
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

    override fun setOnMaterialClickListener(listener: OnMaterialClickListener) {
        stripMaterial.setOnMaterialClickListener(listener)
    }

    override fun setRefreshListener(listener: StripRefreshListener) {
        stripMaterial.setRefreshListener(listener)
    }
}

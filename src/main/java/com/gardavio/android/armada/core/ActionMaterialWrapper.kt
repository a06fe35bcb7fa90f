/*
 * Lets an action material be taken from a popup space and shown as a popup. The wrapper copies the
 * original's request time, request kind, loader type, placement, source name and cache key, so
 * anything read from the wrapper matches the original. display runs the wrapped material's action
 * with the host context. Shown, click, close, destroy and listener calls all go to the wrapped
 * material, so that one object keeps the listeners and state.
 */
package com.gardavio.android.armada.core

import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * An [ActionMaterial] taken from a popup space: showing it as a popup runs its action. Everything
 * else goes to the wrapped material, which also keeps receiving the network's callbacks.
 */
class ActionMaterialWrapper(private val actionMaterial: ActionMaterial) :
    MaterialCore(
        actionMaterial.adWrapper,
        actionMaterial.materialImpl,
        actionMaterial.getValidDuration(),
        actionMaterial.getIndex()
    ) {

    init {
        init(actionMaterial.getRequestTime())
        init(actionMaterial.requestKind)
        init(actionMaterial.loaderType)
        placement = actionMaterial.placement
        sourceName = actionMaterial.sourceName
        cacheKey = actionMaterial.cacheKey

        // Points the impl's callbacks at the wrapped material rather than at the wrapper, so
        // network events reach the same object that holds the listeners.
        materialImpl.setMaterialImplListener(actionMaterial)
    }

    override fun display(): Boolean {
        // Without a host context no action runs, and the popup counts as not shown.
        val context = ArmadaManager.sHostContext ?: return false
        return actionMaterial.performAction(context)
    }

    override fun onShown() {
        actionMaterial.onShown()
    }

    override fun onClick() {
        actionMaterial.onClick()
    }

    override fun onClose() {
        actionMaterial.onClose()
    }

    override fun destroy() {
        actionMaterial.destroy()
    }

    override fun setOnMaterialClickListener(mcl: OnMaterialClickListener) {
        actionMaterial.setOnMaterialClickListener(mcl)
    }

    override fun setOnMaterialCloseListener(mcl: OnMaterialCloseListener) {
        actionMaterial.setOnMaterialCloseListener(mcl)
    }
}

/*
 * Registers a native ad's views with its network impl and remembers whether a registration is in
 * place. bindView collects the views of the named clickable elements through the view finder,
 * leaving out missing views and duplicates. It registers those views, or only the root view when
 * none are found. It first unregisters any earlier binding. destroy undoes a registration once.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl

/**
 * Registers a native ad's views with its network: either the whole root view, or only the views of
 * the clickable elements the space config names (found through the [ViewFinder]).
 */
class EmbeddedRenderer(private val impl: EmbeddedMaterialImpl) {

    private var registered = false

    fun bindView(context: Context, rootView: View, viewFinder: ViewFinder?, elements: List<MtrVElm>) {
        // Rebinding to a new root would otherwise leave the earlier views registered with the
        // network.
        if (registered) {
            impl.unRegisterView()
        }
        val clickViews = ArrayList<View>()
        if (viewFinder != null) {
            for (element in elements) {
                val view = when (element) {
                    MtrVElm.CTA -> viewFinder.getCTAView(rootView)
                    MtrVElm.MV -> viewFinder.getMediaView(rootView)
                    MtrVElm.TT -> viewFinder.getTitleView(rootView)
                    MtrVElm.DCRT -> viewFinder.getDescriptionView(rootView)
                    MtrVElm.IC -> viewFinder.getIconView(rootView)
                    else -> null
                }
                // Two elements can resolve to the same view, and it is listed only once; a null
                // view is left out.
                if (view != null && !clickViews.contains(view)) {
                    clickViews.add(view)
                }
            }
        }
        // With no finder, no elements, or no views found, the whole root view is registered. The
        // registered flag takes the impl's own result, so a failed registration is not undone
        // later.
        registered = if (clickViews.isEmpty()) {
            impl.registerView(context, rootView)
        } else {
            impl.registerView(context, rootView, clickViews)
        }
    }

    fun destroy() {
        if (registered) {
            impl.unRegisterView()
            // Clearing the flag means a second destroy does not unregister again.
            registered = false
        }
    }
}

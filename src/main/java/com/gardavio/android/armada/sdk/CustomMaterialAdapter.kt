/*
 * CustomMaterialAdapter adapts ICustomMaterialView to ViewFinder by ignoring the rootView argument
 * and returning the custom view's own child views. The media lookup maps to the banner view, the
 * opt-icon lookup to the opt-out view, and the title bar is always null.
 * Armada.registerCustomMaterialView uses it for its ad tag check and passes it to the material for
 * click registration and wrapping.
 */
package com.gardavio.android.armada.sdk

import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.core.ViewFinder

class CustomMaterialAdapter(private val customView: ICustomMaterialView) : ViewFinder {

    override fun getIconView(rootView: View): View? {
        return customView.getIconView()
    }

    override fun getMediaView(rootView: View): View? {
        return customView.getBannerView()
    }

    override fun getTitleView(rootView: View): View? {
        return customView.getTitleView()
    }

    override fun getDescriptionView(rootView: View): View? {
        return customView.getDescriptionView()
    }

    override fun getCTAView(rootView: View): View? {
        return customView.getCTAView()
    }

    override fun getAdChoiceView(rootView: View): View? {
        return customView.getAdChoiceView()
    }

    override fun getAdTagView(rootView: View): View? {
        return customView.getAdTagView()
    }

    override fun getOptIconView(rootView: View): ImageView? {
        return customView.getOptOutView()
    }

    override fun getFlurryBrandLogo(rootview: View): ImageView? {
        return customView.getFlurryBrandLogo()
    }

    /**
     * No title bar is ever supplied, whatever rootView is passed.
     */
    override fun getTitleBar(rootView: View): View? {
        return null
    }
}

package com.gardavio.android.armada.core

import android.view.View
import android.widget.ImageView

/**
 * Finds the parts of a native ad layout inside its root view.
 */
interface ViewFinder {
    fun getIconView(rootView: View): View?
    fun getMediaView(rootView: View): View?
    fun getTitleView(rootView: View): View?
    fun getDescriptionView(rootView: View): View?
    fun getCTAView(rootView: View): View?
    fun getAdChoiceView(rootView: View): View?
    fun getAdTagView(rootView: View): View?
    fun getOptIconView(rootView: View): ImageView?
    fun getFlurryBrandLogo(rootview: View): ImageView?
    fun getTitleBar(rootView: View): View?
}

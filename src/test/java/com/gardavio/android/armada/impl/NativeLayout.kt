/*
 * Gives a host's native ad layout for tests. Every view a material can bind is created with the
 * given context and added under one LinearLayout root, and each getter returns its own view.
 * Showing getRootView therefore puts every bound view on screen, and the opt-out and brand-logo
 * getters return ImageView where the others return plain View.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gardavio.android.armada.api.ICustomMaterialView

/** A host's native ad layout: every view that a material binds. */
class NativeLayout(context: Context) : ICustomMaterialView {
    /**
     * The root is the parent of every other view, so attaching it alone attaches them all.
     */
    private val root = LinearLayout(context)
    private val banner = ImageView(context)
    private val icon = ImageView(context)
    private val title = TextView(context)
    private val description = TextView(context)
    private val cta = Button(context)
    private val adChoice = FrameLayout(context)
    private val adTag = TextView(context)
    private val optOut = ImageView(context)
    private val flurryLogo = ImageView(context)

    init {
        // The children are added in this fixed order under the root.
        for (view in listOf(banner, icon, title, description, cta, adChoice, adTag, optOut, flurryLogo)) {
            root.addView(view)
        }
    }

    override fun getRootView(): View = root
    override fun getBannerView(): View = banner
    override fun getIconView(): View = icon
    override fun getTitleView(): View = title
    override fun getDescriptionView(): View = description
    override fun getCTAView(): View = cta
    override fun getAdChoiceView(): View = adChoice
    override fun getAdTagView(): View = adTag
    /**
     * These two getters return ImageView, so whatever binds them gets ImageView without a cast.
     */
    override fun getOptOutView(): ImageView = optOut
    override fun getFlurryBrandLogo(): ImageView = flurryLogo
}

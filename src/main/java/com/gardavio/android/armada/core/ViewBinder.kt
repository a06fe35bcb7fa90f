package com.gardavio.android.armada.core

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * A [ViewFinder] for a layout that the material inflates itself: the layout to inflate, the media
 * aspect ratio, and the typed views its texts and icon go into.
 */
interface ViewBinder : ViewFinder {
    val layoutId: Int
    val mediaWidthHeightRatio: Float

    override fun getTitleView(rootView: View): TextView?
    override fun getIconView(rootView: View): ImageView?
    override fun getDescriptionView(rootView: View): TextView?
    override fun getCTAView(rootView: View): TextView?

    /** The text inside the CTA, when the CTA view is a container; null when the CTA view holds the text. */
    fun getCTATextView(rootView: View): TextView?
}

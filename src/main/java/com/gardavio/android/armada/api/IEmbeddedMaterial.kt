package com.gardavio.android.armada.api

import android.content.Context
import android.view.View
import android.widget.ImageView

/**
 * A native material the host lays out itself: texts, icon and banner, bound to the host's view.
 */
interface IEmbeddedMaterial : IMaterial {
    val iconUrl: String?
    val bannerUrl: String?
    val actionTitle: String?
    val title: String?
    val description: String?
    val rating: Double

    /** A digest that tells two materials with the same content apart from different ones. */
    val extraInfo: String

    fun isCanClickAllView(): Boolean

    fun hasIcon(): Boolean

    fun loadIcon(view: ImageView)

    fun loadBanner(view: ImageView)

    /** Binds the material to the view that shows it, so impressions and clicks are recorded. */
    fun registerClickView(context: Context, parentView: View)
}

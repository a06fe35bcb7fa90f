/*
 * FullScreenStyle picks colours by its light flag and reports shimmer from its shimmer flag; the
 * five subclasses only fix those two flags. Resources are read at each getter call, not cached.
 * Title, description and background switch between light and dark ids, while the CTA, tag and
 * elevation values are the same for every style.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.gardavio.android.armada.api.IMaterialViewStyle

/**
 * Styles of a native material shown full screen by [ArmadaCarrierActivity]: on a dark or a light
 * page, with a shimmering call-to-action on the pages that hide the close button.
 */
open class FullScreenStyle(context: Context, private val light: Boolean, private val shimmer: Boolean) :
    IMaterialViewStyle {

    private val resources: Resources = context.resources

    /**
     * Chooses between two colour resource ids by the light flag: FullScreenPoster2Style, which is
     * light, gets lightId, and FullScreenExitStyle, which is dark, gets darkId.
     */
    private fun color(lightId: Int, darkId: Int): Int = resources.getColor(if (light) lightId else darkId)

    override fun getTitleTextColor(): Int =
        color(R.color.armada_impl_light_title, R.color.armada_impl_dark_title)

    override fun getDescriptionTextColor(): Int =
        color(R.color.armada_impl_light_description, R.color.armada_impl_dark_description)

    override fun getCTATextColor(): Int = resources.getColor(R.color.armada_impl_cta_text)

    override fun getTagTextColor(): Int = resources.getColor(R.color.armada_impl_tag_text)

    override fun getBackground(): Drawable? =
        ColorDrawable(color(R.color.armada_impl_light_background, R.color.armada_impl_dark_background))

    override fun getCTABackground(): Drawable? = ColorDrawable(resources.getColor(R.color.armada_impl_cta_background))

    override fun getTagBackground(): Drawable? = ColorDrawable(resources.getColor(R.color.armada_impl_tag_background))

    /**
     * Both this and getTitleBackground return null, so no drawable is given for the icon or the
     * title.
     */
    override fun getIconBackground(): Drawable? = null

    override fun getTitleBackground(): Drawable? = null

    override fun shimmerEnabled(): Boolean = shimmer

    /**
     * Read as a pixel size, so the dimension is rounded to whole pixels and is at least 1 when it
     * is not zero.
     */
    override fun getCTAElevation(): Int = resources.getDimensionPixelSize(R.dimen.armada_impl_cta_elevation)
}

class FullScreenPoster1Style(context: Context) : FullScreenStyle(context, light = false, shimmer = false)

class FullScreenPoster2Style(context: Context) : FullScreenStyle(context, light = true, shimmer = false)

/**
 * Exit and FullScreen5 share the dark page with shimmer; Poster1 is dark without shimmer, and
 * Poster2 and FullScreen4 are light without it.
 */
class FullScreenExitStyle(context: Context) : FullScreenStyle(context, light = false, shimmer = true)

class FullScreen4Style(context: Context) : FullScreenStyle(context, light = true, shimmer = false)

class FullScreen5Style(context: Context) : FullScreenStyle(context, light = false, shimmer = true)

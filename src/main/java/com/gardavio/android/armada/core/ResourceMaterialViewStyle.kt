/*
 * Supplies a fixed white-themed style for material views from the library's own resources. Text
 * colors and backgrounds for the title, description, call-to-action button and tag are looked up
 * in Resources on every call instead of being cached. Shimmer is switched off, the call-to-action
 * elevation is zero, and no icon or title background is provided.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialViewStyle

internal class ResourceMaterialViewStyle(context: Context): IMaterialViewStyle {

    /**
     * Only the Resources object is kept, so every getter resolves its color or drawable against
     * the context it was built from.
     */
    private val resources: Resources = context.resources

    override fun getTitleTextColor(): Int {
        return resources.getColor(R.color.white_ad_text_color)
    }

    override fun getCTATextColor(): Int {
        return resources.getColor(R.color.white_ad_cta_color)
    }

    override fun getDescriptionTextColor(): Int {
        return resources.getColor(R.color.white_ad_description_color)
    }

    override fun getBackground(): Drawable? {
        return resources.getDrawable(R.drawable.white_material_bg)
    }

    override fun getCTABackground(): Drawable? {
        return resources.getDrawable(R.drawable.white_material_cta_bg)
    }

    override fun getTagBackground(): Drawable? {
        return resources.getDrawable(R.drawable.material_tag_bg)
    }

    override fun getTagTextColor(): Int {
        return resources.getColor(R.color.material_tag_text_color)
    }

    /**
     * The remaining values are constants and do not depend on any resource.
     */
    override fun shimmerEnabled(): Boolean {
        return false
    }

    override fun getCTAElevation(): Int {
        return 0
    }

    /**
     * Null means this style provides no drawable for the icon or title area.
     */
    override fun getIconBackground(): Drawable? {
        return null
    }

    override fun getTitleBackground(): Drawable? {
        return null
    }
}

/*
 * Supplies the text colours, nullable backgrounds and CTA elevation a material view applies, with
 * shimmerEnabled saying whether the shimmer runs.
 */
package com.gardavio.android.armada.api

import android.graphics.drawable.Drawable

/** Colours and backgrounds of a material view. */
interface IMaterialViewStyle {
    fun getTitleTextColor(): Int
    fun getTitleBackground(): Drawable?
    fun getCTATextColor(): Int
    fun getDescriptionTextColor(): Int
    fun getBackground(): Drawable?
    fun getCTABackground(): Drawable?
    fun getIconBackground(): Drawable?
    fun getTagBackground(): Drawable?
    fun getTagTextColor(): Int
    fun getCTAElevation(): Int
    fun shimmerEnabled(): Boolean
}

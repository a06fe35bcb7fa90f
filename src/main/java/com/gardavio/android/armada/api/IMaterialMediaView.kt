package com.gardavio.android.armada.api

import android.view.View

/** The media (banner or video) view of an embedded material. */
interface IMaterialMediaView {
    fun getView(): View
    fun setFitType(fitType: Int)
    fun setCorners(radius: Float, leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean)
    fun setMediaStyle(mediaStyle: Int)
    fun setEmbeddedMaterial(material: IEmbeddedMaterial)
    fun recycle()
}

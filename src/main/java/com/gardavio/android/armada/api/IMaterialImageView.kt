package com.gardavio.android.armada.api

import android.graphics.Bitmap
import android.widget.ImageView

/** An image view with rounded corners that shows a loading animation until its bitmap arrives. */
interface IMaterialImageView {
    val view: ImageView?
    val imageBitmap: Bitmap?
    fun setImageBitmapChangeListener(listener: ImageBitmapChangeListener)
    fun stopLoading()
    fun setCorners(radius: Float)
    fun setCorners(radius: Float, leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean)
}

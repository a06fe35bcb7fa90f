/*
 * Wraps an image view obtained from an IArmada in a FrameLayout and applies corner settings read
 * from XML. The first public call that passes an IArmada creates the inner view, and that instance
 * is cached, so the armada arguments of later calls are ignored. Every public method goes through
 * the same lazy getter and forwards to the cached IMaterialImageView.
 */
package com.gardavio.android.armada.compat

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IMaterialImageView
import com.gardavio.android.armada.api.ImageBitmapChangeListener
import com.gold.miner.mania.StringFog
import kotlin.TypeCastException

class ArmadaImgViewCompat : FrameLayout {

    /**
     * Set only by the first successful creation and never cleared. It stays null until a public
     * method runs.
     */
    private var mMaterialImageView: IMaterialImageView? = null

    private var mRadius: Float = 0f
    private var mLeftTop = true
    private var mRightTop = true
    private var mLeftBottom = true
    private var mRightBottom = true

    /**
     * Instances built in code skip init, so the radius stays 0 and all four corners stay enabled.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attr: AttributeSet) {
        val array = context.obtainStyledAttributes(attr, R.styleable.ArmadaImgViewCompat)
        mRadius = array.getDimension(R.styleable.ArmadaImgViewCompat_fluytCornerRadius, 0f)
        mLeftTop = array.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnLeftTop, true)
        mRightTop = array.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnRightTop, true)
        mLeftBottom = array.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnLeftBottom, true)
        mRightBottom = array.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnRightBottom, true)
        array.recycle()
    }

    /**
     * Returns the cached view or creates one. A new view gets the stored radius and corner flags,
     * and its view is added with the width and height of this container's own layout params, which
     * must already be set. The instance is cached even when it has no view; in that case nothing
     * is added. A null from createMaterialImageView throws TypeCastException and caches nothing,
     * so the next call tries again.
     */
    private fun getMaterialImageView(armada: IArmada) : IMaterialImageView {
        return if (mMaterialImageView == null) {
            armada.createMaterialImageView().also {
                if (it != null) {
                    this.mMaterialImageView = it
                    it.setCorners(mRadius, mLeftTop, mRightTop, mLeftBottom, mRightBottom)
                    val view = it.view ?: return@also
                    view.layoutParams = layoutParams.run {
                        ViewGroup.LayoutParams(width, height)
                    }
                    addView(view)
                }
            }
        } else {
            mMaterialImageView
        } ?: throw TypeCastException(StringFog.decrypt(""))
    }

    fun setImageBitmapChangeListener(listener: ImageBitmapChangeListener, armada: IArmada) {
        getMaterialImageView(armada).setImageBitmapChangeListener(listener)
    }

    fun stopLoading(armada: IArmada) {
        getMaterialImageView(armada).stopLoading()
    }

    fun getImageBitmap(armada: IArmada): Bitmap? {
        return getMaterialImageView(armada).imageBitmap
    }

    /**
     * This changes only the inner view. The stored fields keep their XML values, which are used
     * only when the view is created.
     */
    fun setCorners(radius: Float, armada: IArmada) {
        getMaterialImageView(armada).setCorners(radius)
    }

    fun setCorners(
        radius: Float,
        leftTop: Boolean,
        rightTop: Boolean,
        leftBottom: Boolean,
        rightBottom: Boolean,
        armada: IArmada
    ) {
        getMaterialImageView(armada).setCorners(radius, leftTop, rightTop, leftBottom, rightBottom)
    }

    fun getImageView(armada: IArmada): ImageView {
        return getMaterialImageView(armada).view!!
    }

}

/*
 * Hosts a media view from an IArmada inside a FrameLayout and configures it from XML fit type,
 * media style and corner attributes. The first call that passes an IArmada creates the media view,
 * which is then cached. A failed creation is not an error here: the methods that need the view use
 * safe calls, so the request is skipped and creation is retried on the next call.
 */
package com.gardavio.android.armada.compat

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialMediaView
import com.gardavio.android.armada.api.MediaStyle

class ArmadaMdViewCompat : FrameLayout {
    private var mMaterialMediaView: IMaterialMediaView? = null

    private var mRadius: Float = 0f
    /**
     * Corners default to off and fit type to 1 when XML does not set them, and always for the
     * constructor used from code.
     */
    private var mLeftTop = false
    private var mRightTop = false
    private var mLeftBottom = false
    private var mRightBottom = false
    private var mFitType = 1
    private var mMediaStyle = MediaStyle.MEDIA_STYLE_ORIGINAL

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attr: AttributeSet) {
        val array = context.obtainStyledAttributes(attr, R.styleable.ArmadaMdViewCompat)

        mRadius = array.getDimension(R.styleable.ArmadaMdViewCompat_fluytCornerRadius, 0f)
        mLeftTop = array.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnLeftTop, false)
        mRightTop = array.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnRightTop, false)
        mLeftBottom = array.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnLeftBottom, false)
        mRightBottom = array.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnRightBottom, false)
        mFitType = array.getInt(R.styleable.ArmadaMdViewCompat_fitType, 1)
        mMediaStyle = array.getInt(R.styleable.ArmadaMdViewCompat_mediaStyle, MediaStyle.MEDIA_STYLE_ORIGINAL)
        array.recycle()
    }


    /**
     * Fit type, corners and media style are applied before the view is added, and width and height
     * are copied from this container's layout params. The getter returns null and caches nothing
     * when createMaterialMediaView returns null.
     */
    private fun getMaterialMediaView(armada: IArmada) =
        this.mMaterialMediaView ?: armada.createMaterialMediaView()?.also { materialMediaView: IMaterialMediaView ->
            this.mMaterialMediaView = materialMediaView
            materialMediaView.setFitType(this.mFitType)
            materialMediaView.setCorners(mRadius, mLeftTop, mRightTop, mLeftBottom, mRightBottom)
            materialMediaView.setMediaStyle(mMediaStyle)
            val view = materialMediaView.getView()
            view.layoutParams = layoutParams.let {
                ViewGroup.LayoutParams(it.width, it.height)
            }
            addView(view)
        }

    fun setCorners(
        radius: Float,
        leftTop: Boolean,
        rightTop: Boolean,
        leftBottom: Boolean,
        rightBottom: Boolean,
        armada: IArmada
    ) {
        getMaterialMediaView(armada)?.setCorners(radius, leftTop, rightTop, leftBottom, rightBottom)
    }

    fun setEmbeddedMaterial(material: IEmbeddedMaterial,armada: IArmada) {
        getMaterialMediaView(armada)?.setEmbeddedMaterial(material)
    }

    fun setFitType(fitType: Int,armada: IArmada) {
        getMaterialMediaView(armada)?.setFitType(fitType)
    }

    /**
     * This does not create the media view, so it does nothing if none exists yet. The cached
     * reference is kept after recycling.
     */
    fun recycle() {
        mMaterialMediaView?.recycle()
    }

}

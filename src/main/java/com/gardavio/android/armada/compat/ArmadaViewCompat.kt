/*
 * Hosts an IArmada material view in a FrameLayout and supplies it with a style made of colors,
 * drawables, shimmer and elevation settings. Construction loads built-in resource defaults and
 * then lets XML attributes override them. The first call that passes an IArmada creates the
 * material view with an IMaterialViewStyle that reads this class's fields each time it is asked,
 * and caches the view; later armada arguments are ignored. setMaterialViewStyle can update those
 * fields before or after the view is created.
 */
package com.gardavio.android.armada.compat

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialView
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.IShimmerParam
import com.gold.miner.mania.StringFog
import kotlin.TypeCastException

open class ArmadaViewCompat : FrameLayout {

    /**
     * Created once by getMaterialView and never replaced.
     */
    private var mMaterialView: IMaterialView? = null

    private var mTitleColor: Int = 0
    private var mDescriptionColor: Int = 0
    private var mCtaColor:Int = 0
    private var mBackground: Drawable?= null
    private var mCtaBackground: Drawable? = null
    /**
     * The icon and title bar backgrounds have no resource default. They stay null unless an XML
     * attribute or setMaterialViewStyle provides one.
     */
    private var mIconBackground: Drawable? = null
    private var mTagDrawable:Drawable? = null
    private var mTagTextColor:Int = 0
    private var mTitleBarBackground:Drawable ?= null
    private var mCtaShimmer = false
    private var mCtaElevation = 0

    /**
     * Construction from code still runs init, with null attributes, so the resource defaults
     * apply.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attr: AttributeSet?) {
        val resources = context.resources
        mTitleColor = resources.getColor(R.color.white_ad_text_color)
        mDescriptionColor = resources.getColor(R.color.white_ad_description_color)
        mCtaColor = resources.getColor(R.color.white_ad_cta_color)
        mBackground = resources.getDrawable(R.drawable.white_material_bg)
        mCtaBackground = resources.getDrawable(R.drawable.white_material_cta_bg)
        mTagDrawable = resources.getDrawable(R.drawable.material_tag_bg)
        mTagTextColor = resources.getColor(R.color.material_tag_text_color)
        mCtaShimmer = false
        mCtaElevation = 0
        // Each attribute falls back to the default loaded above. An absent reference attribute
        // reads as resource id 0, which the helpers below treat as missing.
        attr?.let {
            val array = context.obtainStyledAttributes(attr, R.styleable.ArmadaViewCompat)
            mTitleColor = array.getColor(
                R.styleable.ArmadaViewCompat_adTitleTextColor,
                mTitleColor
            )
            mCtaColor = array.getColor(
                R.styleable.ArmadaViewCompat_adCtaTextColor,
                mCtaColor
            )
            mDescriptionColor = array.getColor(
                R.styleable.ArmadaViewCompat_adDescriptionTextColor,
                mDescriptionColor
            )
            mBackground = drawableFromStyle(
                resources,
                array.getResourceId(R.styleable.ArmadaViewCompat_adBackground, 0),
                mBackground
            )
            mCtaBackground = drawableFromStyle(
                resources,
                array.getResourceId(R.styleable.ArmadaViewCompat_adCtaBackground, 0),
                mCtaBackground
            )
            mIconBackground = drawableFromStyle(
                resources,
                array.getResourceId(R.styleable.ArmadaViewCompat_adIconBackground, 0),
                mIconBackground
            )
            mTagDrawable = drawableFromStyle(
                resources,
                array.getResourceId(R.styleable.ArmadaViewCompat_adTag, 0),
                mTagDrawable
            )
            mTagTextColor = array.getColor(
                R.styleable.ArmadaViewCompat_adTagTextColor,
                mTagTextColor
            )
            mTitleBarBackground = drawableFromStyle(
                resources,
                array.getResourceId(R.styleable.ArmadaViewCompat_adTitleBarBackground, 0),
                mTitleBarBackground
            )
            mCtaShimmer = array.getBoolean(R.styleable.ArmadaViewCompat_ctaShimmer, false)

            // The elevation must reference a dimension resource, which is resolved to whole
            // pixels. Without a resource id it stays 0.
            mCtaElevation = dimenFromStyle(
                resources,
                array.getResourceId(R.styleable.ArmadaViewCompat_ctaElevation, 0),
                0
            )
            array.recycle()
        }
    }

    /**
     * Tries the id as a drawable first. If that lookup throws NotFoundException, it tries the id
     * as a color wrapped in a ColorDrawable. A non-positive id, or the failure of both lookups,
     * returns defaultDrawable; for example, id 0 from an absent attribute keeps the resource
     * default.
     */
    private fun drawableFromStyle(resources: Resources, resId: Int, defaultDrawable: Drawable?): Drawable? {
        if (resId <= 0) {
            return defaultDrawable
        }
        try {
            val drawable = resources.getDrawable(resId)
            if (drawable != null) {
                return drawable
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        try {
            val color = resources.getColor(resId)
            return ColorDrawable(color)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        return defaultDrawable
    }

    /**
     * Returns the dimension in whole pixels, or default for a non-positive id or a missing
     * resource.
     */
    private fun dimenFromStyle(resources: Resources, resId: Int, default: Int): Int{
        if (resId <= 0) {
            return default
        }
        try {
            return resources.getDimensionPixelSize(resId)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        return default
    }


    private fun getMaterialView(armada: IArmada): IMaterialView {
        if (this.mMaterialView == null) {
            // The style object reads the fields on every call instead of copying them, so it
            // reports the values set later through setMaterialViewStyle.
            this.mMaterialView = armada.createMaterialView(object : IMaterialViewStyle {
                override fun getTitleTextColor(): Int {
                    return mTitleColor
                }

                override fun getTitleBackground(): Drawable? {
                    return mTitleBarBackground
                }

                override fun getCTATextColor(): Int {
                    return mCtaColor
                }

                override fun getDescriptionTextColor(): Int {
                    return mDescriptionColor
                }

                override fun getBackground(): Drawable? {
                    return mBackground
                }

                override fun getCTABackground(): Drawable? {
                    return mCtaBackground
                }

                override fun getIconBackground(): Drawable? {
                    return mIconBackground
                }

                override fun getTagBackground(): Drawable? {
                    return mTagDrawable
                }

                override fun getTagTextColor(): Int {
                    return mTagTextColor
                }

                override fun getCTAElevation(): Int {
                    return mCtaElevation
                }

                override fun shimmerEnabled(): Boolean {
                    return mCtaShimmer
                }
            })

            // If the created material view has no View, nothing is added, but the material view is
            // still cached. Width and height are copied from this container's layout params.
            val view: View? = mMaterialView?.getView()

            val layoutParams = layoutParams
            view?.let {
                it.layoutParams =
                    ViewGroup.LayoutParams(layoutParams.width, layoutParams.height)
                addView(it)
            }
        }
        // Reached only when createMaterialView returned null. Nothing is cached in that case, so
        // the next call tries again.
        return mMaterialView
            ?: throw TypeCastException(StringFog.decrypt(""))
    }

    /**
     * Like every public method here except setMaterialViewStyle, this creates the material view on
     * first use.
     */
    fun setRootViewCached(cache: Boolean, armada: IArmada) {
        getMaterialView(armada).setRootViewCached(cache)
    }

    /**
     * Copies every value into the fields, which also feed the style object of any view created
     * later. The style is forwarded to the existing view if one was created; this method never
     * creates one.
     */
    fun setMaterialViewStyle(style: IMaterialViewStyle) {
        mTitleColor = style.getTitleTextColor()
        mDescriptionColor = style.getDescriptionTextColor()
        mCtaColor = style.getCTATextColor()
        mBackground = style.getBackground()
        mCtaBackground = style.getCTABackground()
        mIconBackground = style.getIconBackground()
        mTagDrawable = style.getTagBackground()
        mTagTextColor = style.getTagTextColor()
        mTitleBarBackground = style.getTitleBackground()
        mCtaShimmer = style.shimmerEnabled()
        mCtaElevation = style.getCTAElevation()
        mMaterialView?.setMaterialViewStyle(style)
    }

    /**
     * Returns whatever the material view's setMaterial reports for this placement.
     */
    open fun setMaterial(material: IEmbeddedMaterial, placementId: String, armada: IArmada): Boolean {
        return getMaterialView(armada).setMaterial(material, placementId)
    }

    fun setShimmerParam(param: IShimmerParam, armada: IArmada) {
        getMaterialView(armada).setShimmerParam(param)
    }
}

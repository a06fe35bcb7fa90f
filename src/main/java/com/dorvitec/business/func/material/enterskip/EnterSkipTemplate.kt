/*
 * Inflates Armada's plain material layout once and gives Armada the layout's views by id, so that
 * Armada can fill in the material's media, icon, texts, call-to-action and labels. Each getter
 * searches the same root again, so one instance always hands out views of a single layout.
 */
package com.dorvitec.business.func.material.enterskip

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.ICustomMaterialView
import com.dorvitec.business.R
import com.dorvitec.business.wwkk

/** The splash's layout for its embedded material: Armada's plain material layout. */
class EnterSkipTemplate : ICustomMaterialView {

    /**
     * The view is inflated with the application as context and no parent, so the layout root's
     * parent attributes are not applied until Armada places the view.
     */
    private val root: View = LayoutInflater.from(wwkk.app()).inflate(R.layout.armada_core_material_view, null)

    override fun getRootView(): View? = root

    /**
     * This and each getter below return null when the layout has no view with that id.
     */
    override fun getBannerView(): View? = root.findViewById(R.id.armada_core_media)

    override fun getIconView(): View? = root.findViewById(R.id.armada_core_icon)

    override fun getTitleView(): View? = root.findViewById(R.id.armada_core_title)

    override fun getDescriptionView(): View? = root.findViewById(R.id.armada_core_description)

    override fun getCTAView(): View? = root.findViewById(R.id.armada_core_cta)

    override fun getAdChoiceView(): View? = root.findViewById(R.id.armada_core_ad_choice)

    override fun getAdTagView(): View? = root.findViewById(R.id.armada_core_ad_tag)

    override fun getOptOutView(): ImageView? = root.findViewById(R.id.armada_core_opt_icon)

    override fun getFlurryBrandLogo(): ImageView? = root.findViewById(R.id.armada_core_brand_logo)
}

package com.dorvitec.business.func.fluyt

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.fluyt.sdk.Fluyt
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial

/** The container that shows an embedded material bound into the host's own layout. */
class WKBaseMaterialViewCompat @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** Binds the material into the custom view through Armada and shows the result (the network's wrapper, else the custom view) here. */
    fun registerCustomMaterialView(customView: ICustomMaterialView?, material: IEmbeddedMaterial): View? {
        if (customView == null) return null
        val shown = Fluyt.armada.registerCustomMaterialView(customView, material) ?: customView.rootView ?: return null
        removeAllViews()
        (shown.parent as? ViewGroup)?.removeView(shown)
        addView(shown)
        return shown
    }
}

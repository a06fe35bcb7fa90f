package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IPopupMaterial

/**
 * Shows a material that armada itself must display full screen (a strip or a native material
 * shown as a popup). [style] names the full-screen layout, null for the default.
 */
interface IPopupDisplay {
    fun showAsPopup(material: IPopupMaterial, style: String?)
}

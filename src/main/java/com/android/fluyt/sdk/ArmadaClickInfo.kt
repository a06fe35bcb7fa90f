package com.android.fluyt.sdk

import com.gardavio.android.armada.api.MtrVElm

/** A clickable-view setting given before Armada is plugged in. */
class ArmadaClickInfo {
    var adSpace: Int = 0
    var loaderType: String? = null
    var elements: List<MtrVElm>? = null
    var canClickWholeView: Boolean = false
}

package com.dorvitec.business.func.material.enter

import com.gardavio.android.armada.api.IPopupMaterial
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.wwkk

/** The popup material of the account's enter slot; remembers whether it has been shown. */
class EnterMaterial private constructor() : AbstractWKBaseMaterial() {

    companion object {
        val instance = EnterMaterial()
    }

    var isShownMaterial = false
        private set

    override var material: AccountConfig.MaterialBean? = null
        get() = field ?: wwkk.account().material?.enter

    override fun onShowMaterial(material: IPopupMaterial) {
        isShownMaterial = true
    }
}

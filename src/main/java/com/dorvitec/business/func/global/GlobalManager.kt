package com.dorvitec.business.func.global

import com.gardavio.android.armada.api.IPopupMaterial
import com.dorvitec.business.base.AccountConfig

/** The app-wide ad features: the exit ad shown when the user leaves. */
interface GlobalManager {
    fun create()
    fun init()
    fun destroy()
    var exitMaterial: IPopupMaterial?
    fun exitMaterialShow(exitMaterialBean: AccountConfig.MaterialBean)
}

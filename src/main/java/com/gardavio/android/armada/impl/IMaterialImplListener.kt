package com.gardavio.android.armada.impl

/**
 * What a [MaterialImpl] tells the armada material that wraps it (core.BaseMaterial).
 */
interface IMaterialImplListener {
    fun onSSPShown()
    fun onClick()
    fun onClose()
}

package com.gardavio.android.armada.api

/**
 * One loaded material (ad) of a space, whatever its kind.
 */
interface IMaterial {
    /** The network kind of the material, one of the [MaterialType] constants. */
    val materialType: Int

    /** Whether the material has outlived its valid duration. */
    val isExpired: Boolean

    /** When the material's valid duration started (elapsed real time). */
    fun getRequestTime(): Long

    fun getMaterialSpace(): Int

    fun getRequestType(): MtrRqTp

    fun setOnMaterialClickListener(mcl: OnMaterialClickListener)

    fun setOnMaterialCloseListener(mcl: OnMaterialCloseListener)

    fun destroy()
}

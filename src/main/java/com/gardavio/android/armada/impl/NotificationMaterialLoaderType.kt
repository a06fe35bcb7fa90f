package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS

/**
 * The loader types of notification materials (source type 5). An entry names its network's
 * platform and creates that network's loader; a network's entries join with its loaders.
 */
enum class NotificationMaterialLoaderType(
    private val plf: PLF,
    private val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : IMaterialLoaderType {
    ;

    @Volatile
    private var blocked = false

    /** Stops this loader type for the rest of the process. */
    fun block() {
        blocked = true
    }
    override fun getTypeName(): String = name

    override fun getPlatform(): IPlatform = plf

    override fun getSourceType(): Int = 5

    override fun canWork(): Boolean = !blocked

    override fun needPlacement(): Boolean = true

    override fun supportMultiFloor(): Boolean = true

    override fun createLoadImpl(space: Int, placement: String, extras: StrS?): LoadImpl =
        loaderFactory(space, placement, extras)
}

package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import java.util.Collections

/** The loader types that were stopped for the rest of the process. */
private val blockedTypes: MutableSet<IMaterialLoaderType> = Collections.synchronizedSet(HashSet())

/**
 * What the loader-type enums share: an entry names its network's platform and creates that
 * network's loader; a network's entries join with its loaders.
 */
interface ConfiguredLoaderType : IMaterialLoaderType {
    val name: String
    val plf: PLF
    val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl

    /** Stops this loader type for the rest of the process. */
    fun block() {
        blockedTypes.add(this)
    }

    override fun getTypeName(): String = name

    override fun getPlatform(): IPlatform = plf

    override fun canWork(): Boolean = this !in blockedTypes

    override fun needPlacement(): Boolean = true

    override fun supportMultiFloor(): Boolean = true

    override fun createLoadImpl(space: Int, placement: String, extras: StrS?): LoadImpl =
        loaderFactory(space, placement, extras)
}

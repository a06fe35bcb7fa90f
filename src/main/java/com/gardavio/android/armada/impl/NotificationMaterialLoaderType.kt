package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS

/** The loader types of notification materials (source type 5). */
enum class NotificationMaterialLoaderType(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    ;

    override fun getSourceType(): Int = 5
}

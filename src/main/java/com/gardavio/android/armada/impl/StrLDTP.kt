package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.ironsource.IronSourceBannerLoader

/** The loader types of strip (banner) materials (source type 3). */
enum class StrLDTP(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    irs(PLF.irs, { id, placement, size -> IronSourceBannerLoader(id, placement, size) }),
    ;

    override fun getSourceType(): Int = 3
}

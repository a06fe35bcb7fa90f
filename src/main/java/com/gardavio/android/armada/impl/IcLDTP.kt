package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.h.VungleIncentiveLoader

/** The loader types of incentive (rewarded) materials (source type 4). */
enum class IcLDTP(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    vg(PLF.vg, { id, placement, _ -> VungleIncentiveLoader(id, placement) }),
    ;

    override fun getSourceType(): Int = 4
}

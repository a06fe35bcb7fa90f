package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.admob.AdmobRewardedLoader

/** The loader types of incentive (rewarded) materials (source type 4). */
enum class IcLDTP(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    adm(PLF.am, { space, placement, _ -> AdmobRewardedLoader(space, placement) }),
    ;

    override fun getSourceType(): Int = 4
}

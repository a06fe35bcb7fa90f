package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.unity.UnityBannerLoader

/** The loader types of strip (banner) materials (source type 3). */
enum class StrLDTP(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    unt(PLF.unt, { space, placement, _ -> UnityBannerLoader(space, placement) }),
    ;

    override fun getSourceType(): Int = 3
}

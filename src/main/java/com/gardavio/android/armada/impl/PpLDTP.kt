package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.applovin.AppLovinLoader

/** The loader types of popup (interstitial) materials (source type 2). */
enum class PpLDTP(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    alv(PLF.alv, { space, placement, _ -> AppLovinLoader(space, placement) }),
    ;

    override fun getSourceType(): Int = 2
}

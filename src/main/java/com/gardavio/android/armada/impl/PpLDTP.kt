package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.h.VungleInterstitialLoader
import com.gardavio.android.armada.impl.ironsource.IronSourceInterstitialLoader

/** The loader types of popup (interstitial) materials (source type 2). */
enum class PpLDTP(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    irs(PLF.irs, { id, placement, _ -> IronSourceInterstitialLoader(id, placement) }),
    vg(PLF.vg, { id, placement, _ -> VungleInterstitialLoader(id, placement) }),
    ;

    override fun getSourceType(): Int = 2
}

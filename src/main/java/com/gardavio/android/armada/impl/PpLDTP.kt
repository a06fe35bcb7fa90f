/*
 * Each constant ties a network to a factory that builds its interstitial loader from a space id
 * and a placement. None of the factories uses the StrS argument, and every constant reports source
 * type 2.
 */
package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.cms.InterstitialLoadImpl
import com.gardavio.android.armada.impl.admob.AdmobInterstitialLoader
import com.gardavio.android.armada.impl.facebook.FacebookInterstitialLoader
import com.gardavio.android.armada.impl.applovin.AppLovinLoader
import com.gardavio.android.armada.impl.h.VungleInterstitialLoader
import com.gardavio.android.armada.impl.ironsource.IronSourceInterstitialLoader

/** The loader types of popup (interstitial) materials (source type 2). */
enum class PpLDTP(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    cms(PLF.cms, { space, placement, _ -> InterstitialLoadImpl(space, placement) }),
    am(PLF.am, { space, placement, _ -> AdmobInterstitialLoader(space, placement) }),
    fb(PLF.fb, { space, placement, _ -> FacebookInterstitialLoader(space, placement) }),
    /**
     * AppLovin popups use AppLovinLoader, a different class from the AppLovinIncentiveLoader in
     * the rewarded table.
     */
    alv(PLF.alv, { space, placement, _ -> AppLovinLoader(space, placement) }),
    /**
     * irs and vg name their first argument id, but it is still the space id.
     */
    irs(PLF.irs, { id, placement, _ -> IronSourceInterstitialLoader(id, placement) }),
    vg(PLF.vg, { id, placement, _ -> VungleInterstitialLoader(id, placement) }),
    ;

    override fun getSourceType(): Int = 2
}

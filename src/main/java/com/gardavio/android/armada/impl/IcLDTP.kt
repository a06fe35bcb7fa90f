/*
 * Each constant pairs a network from PLF with a factory that builds that network's rewarded loader
 * from a space id and a placement. None of the factories uses the third, StrS argument, and every
 * constant reports source type 4.
 */
package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.admob.AdmobRewardedLoader
import com.gardavio.android.armada.impl.applovin.AppLovinIncentiveLoader
import com.gardavio.android.armada.impl.unity.UnityBaseLoader
import com.gardavio.android.armada.impl.h.VungleIncentiveLoader

/** The loader types of incentive (rewarded) materials (source type 4). */
enum class IcLDTP(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    adm(PLF.am, { space, placement, _ -> AdmobRewardedLoader(space, placement) }),
    alv(PLF.alv, { space, placement, _ -> AppLovinIncentiveLoader(space, placement) }),
    unt(PLF.unt, { space, placement, _ -> UnityBaseLoader(space, placement) }),
    /**
     * Here the first argument is named id, but it is the same space id the other constants
     * receive.
     */
    vg(PLF.vg, { id, placement, _ -> VungleIncentiveLoader(id, placement) }),
    ;

    override fun getSourceType(): Int = 4
}

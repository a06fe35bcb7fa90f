/*
 * Each constant ties a strip source to its network and to a factory that builds the loader from a
 * space id, a placement and an optional StrS strip size. CMS has two constants here, one for
 * banner strips and one for video strips, both on PLF.cms.
 */
package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.cms.BannerLoadImpl
import com.gardavio.android.armada.impl.cms.VideoLoadImpl
import com.gardavio.android.armada.impl.admob.AdmobBannerLoader
import com.gardavio.android.armada.impl.facebook.FacebookBannerLoader
import com.gardavio.android.armada.impl.unity.UnityBannerLoader
import com.gardavio.android.armada.impl.ironsource.IronSourceBannerLoader

/** The loader types of strip (banner) materials (source type 3). */
enum class StrLDTP(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    cms_bn(PLF.cms, { space, placement, _ -> BannerLoadImpl(space, placement) }),
    cms_vd(PLF.cms, { space, placement, _ -> VideoLoadImpl(space, placement) }),
    /**
     * AdMob, Facebook and IronSource pass the StrS argument on to their loaders; cms_bn, cms_vd
     * and unt drop it.
     */
    am(PLF.am, { space, placement, extras -> AdmobBannerLoader(space, placement, extras) }),
    fb(PLF.fb, { space, placement, extras -> FacebookBannerLoader(space, placement, extras) }),
    unt(PLF.unt, { space, placement, _ -> UnityBannerLoader(space, placement) }),
    /**
     * size is the same StrS argument under another name.
     */
    irs(PLF.irs, { id, placement, size -> IronSourceBannerLoader(id, placement, size) }),
    ;

    override fun getSourceType(): Int = 3
}

package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.cms.CmsNativeLoader
import com.gardavio.android.armada.impl.admob.AdmobNativeLoader
import com.gardavio.android.armada.impl.facebook.FacebookNativeLoader
import com.gardavio.android.armada.impl.embedded.FlurryNativeLoader
import com.gardavio.android.armada.impl.mopub.MoPubNativeLoader

/** The loader types of native (embedded) materials (source type 1). */
enum class EbLDTP(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    cms(PLF.cms, { space, placement, _ -> CmsNativeLoader(space, placement) }),
    am(PLF.am, { space, placement, _ -> AdmobNativeLoader(space, placement) }),
    fb(PLF.fb, { space, placement, _ -> FacebookNativeLoader(space, placement) }),
    flr(PLF.flr, { id, placement, _ -> FlurryNativeLoader(id, placement) }),
    mp(PLF.mp, { id, placement, _ -> MoPubNativeLoader(id, placement) }),
    ;

    @Volatile
    private var internalErrors = 0

    /**
     * The network reported an internal error (or an invalid request): after
     * [MAX_INTERNAL_ERRORS] of them this type is blocked.
     */
    fun onInternalError() {
        if (++internalErrors >= MAX_INTERNAL_ERRORS) {
            block()
        }
    }

    override fun getSourceType(): Int = 1

    companion object {
        private const val MAX_INTERNAL_ERRORS = 3
    }
}

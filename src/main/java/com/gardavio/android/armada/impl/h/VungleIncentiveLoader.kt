/*
 * Creates the rewarded-ad material for a Vungle placement once the shared VungleLoader request
 * flow decides an ad is ready to hand out.
 */
package com.gardavio.android.armada.impl.h

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.IcLDTP

internal class VungleIncentiveLoader(id: Int, placement: String) :
    VungleLoader(id, placement) {

    override fun getLoaderType(): IMaterialLoaderType {
        return IcLDTP.vg
    }

    override fun createMaterial() {
        // The loader is passed first, so the material can call resetLoading when the ad ends or is
        // destroyed.
        onLoadSucceed(VungleIncentiveMaterial(this, mPlacement))
    }
}

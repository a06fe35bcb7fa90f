/*
 * Creates the interstitial material for a Vungle placement once the shared VungleLoader request
 * flow decides an ad is ready.
 */
package com.gardavio.android.armada.impl.h

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.PpLDTP

internal class VungleInterstitialLoader(id: Int, placement: String) :
    VungleLoader(id, placement) {

    override fun getLoaderType(): IMaterialLoaderType {
        return PpLDTP.vg
    }

    override fun createMaterial() {
        // Argument order is placement first, then loader, which is the reverse of
        // VungleIncentiveMaterial.
        onLoadSucceed(VungleInterstitialMaterial(mPlacement, this))
    }
}

/*
 * Implements ITestArmadaConfig as no-ops: head bidding, auto-cache, image preload, serial load, ad
 * groups, default placements and multi-click regions are accepted and ignored, and no call changes
 * any state.
 */
package com.android.fluyt.sdk

import com.gardavio.android.armada.api.ITestArmadaConfig
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.TestAutoCacheConfig

class EmptyTestArmadaConfig : ITestArmadaConfig {
    override fun enableHeadBidding(enable: Boolean) {}

    override fun enableAutoCache(space: Int, enable: Boolean) {}

    override fun enableImagePreload(space: Int, bEnable: Boolean) {}

    override fun supportMultiClickRegion() {}

    override fun setSerialLoad(nSpace: Int, bSerial: Boolean) {}

    /**
     * The adapter names, the prop array and the reload and order flags are not checked against
     * each other, so arrays of mismatched lengths are accepted.
     */
    override fun addGroup(
        space: Int,
        adapter: Array<out String?>,
        prop: DoubleArray,
        group: Int,
        bReloadWithEC: Boolean,
        bByOrder: Boolean,
        bReloadWithAll: Boolean
    ) {
    }

    override fun skipConfigUpdating(skip: Boolean) {}

    override fun setDefaultPlacement(
        adapter: String,
        placementId: String
    ) {
    }

    override fun setAutoCacheConfig(
        space: Int,
        autoCacheConfig: TestAutoCacheConfig
    ) {
    }

    override fun supportMultiClickRegion(viewList: MutableList<MtrVElm?>) {
    }
}

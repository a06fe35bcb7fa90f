/*
 * Implements ITestArmadaConfig by forwarding each call, with its arguments unchanged, to
 * ArmadaConfigStore. Instances therefore hold no state, and settings made through any instance are
 * shared by all of them.
 */
package com.gardavio.android.armada.utility

import com.gardavio.android.armada.api.ITestArmadaConfig
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.TestAutoCacheConfig

class TestArmadaConfigImpl : ITestArmadaConfig {

    override fun skipConfigUpdating(skip: Boolean) {
        ArmadaConfigStore.skipConfigUpdating(skip)
    }

    override fun enableAutoCache(type: Int, enable: Boolean) {
        ArmadaConfigStore.enableAutoCache(type, enable)
    }

    /**
     * The no-argument form keeps whatever element list the store already holds, which is all
     * MtrVElm values unless it was set before.
     */
    override fun supportMultiClickRegion() {
        ArmadaConfigStore.enableMultiClickRegion()
    }

    /**
     * Replaces the stored element list with the given one and also enables the region.
     */
    override fun supportMultiClickRegion(elements: List<MtrVElm>) {
        ArmadaConfigStore.enableMultiClickRegionFor(elements)
    }

    override fun enableImagePreload(type: Int, enable: Boolean) {
        ArmadaConfigStore.enableImagePreload(type, enable)
    }

    /**
     * Each call adds a new group, so calling twice with the same arguments stores two groups.
     */
    override fun addGroup(
        idGroup: Int,
        ids: Array<String>,
        weights: DoubleArray,
        priority: Int,
        auto: Boolean,
        preload: Boolean,
        serial: Boolean
    ) {
        ArmadaConfigStore.addGroup(idGroup, ids, weights, priority, auto, preload, serial)
    }

    override fun setDefaultPlacement(slot: String, placement: String) {
        ArmadaConfigStore.setDefaultPlacement(slot, placement)
    }

    override fun enableHeadBidding(enable: Boolean) {
        ArmadaConfigStore.enableHeadBidding(enable)
    }

    override fun setAutoCacheConfig(type: Int, config: TestAutoCacheConfig) {
        ArmadaConfigStore.setAutoCacheConfig(type, config)
    }

    override fun setSerialLoad(type: Int, enable: Boolean) {
        ArmadaConfigStore.setSerialLoad(type, enable)
    }
}

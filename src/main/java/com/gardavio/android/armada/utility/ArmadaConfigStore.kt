/*
 * Keeps in-memory test settings for ad loading in a single object, keyed mostly by an integer ad
 * type. Setters write into per-type hash maps or plain flags, and the matching getters read them
 * back. The boolean getters return false for a type that was never set, and the lookups for groups
 * and placements return null. addGroup appends weighted id groups to a per-type list, which
 * getGroupList returns. The shown code never persists anything.
 */
package com.gardavio.android.armada.utility

import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.TestAutoCacheConfig
import com.gold.miner.mania.StringFog

/**
 * Holds the test configuration set through [TestArmadaConfigImpl].
 */
object ArmadaConfigStore {
    var skipUpdating = false

    private val autoCacheFlags = HashMap<Int, Boolean>()

    var multiClickRegion = false

    /**
     * Starts as a list of every MtrVElm value, so enabling the region without a list covers all
     * elements.
     */
    var multiClickElements: List<MtrVElm> = mutableListOf<MtrVElm>().also {
        it.addAll(MtrVElm.values().toList())
    }

    private val imagePreloadFlags = HashMap<Int, Boolean>()

    var headBidding = false

    var serialLoadFlags = HashMap<Int, Boolean>()

    var groups = HashMap<Int, ArrayList<AdGroup>>()

    private val defaultPlacements = HashMap<String, String>()

    var autoCacheConfigs = HashMap<Int, TestAutoCacheConfig>()

    @JvmStatic
    fun skipConfigUpdating(skip: Boolean) {
        skipUpdating = skip
    }

    fun enableAutoCache(type: Int, enable: Boolean) {
        autoCacheFlags[type] = enable
    }

    fun isAutoCacheEnabled(type: Int): Boolean {
        return autoCacheFlags[type] ?: false
    }

    fun enableMultiClickRegion() {
        multiClickRegion = true
    }

    /**
     * Replaces the element list rather than merging into it, and also turns the region on.
     */
    fun enableMultiClickRegionFor(elements: List<MtrVElm>) {
        multiClickRegion = true
        multiClickElements = elements
    }

    fun enableImagePreload(type: Int, enable: Boolean) {
        imagePreloadFlags[type] = enable
    }

    fun isImagePreloadEnabled(type: Int): Boolean {
        return imagePreloadFlags[type] ?: false
    }

    fun getGroupList(type: Int): List<AdGroup>? {
        return groups[type]
    }

    fun setSerialLoad(type: Int, enable: Boolean) {
        serialLoadFlags[type] = enable
    }

    fun isSerialLoad(type: Int) = serialLoadFlags[type] ?: false

    fun enableHeadBidding(enable: Boolean) {
        headBidding = enable
    }

    class AdGroup {
        var name: String? = null
        var ids: Array<String>? = null
        var weights: DoubleArray? = null
        var active = false
        var preload = false
        var priority = 0
        var serial = false
    }

    @JvmStatic
    fun addGroup(
        idGroup: Int,
        ids: Array<String>,
        weights: DoubleArray,
        priority: Int,
        auto: Boolean,
        preload: Boolean,
        serial: Boolean
    ) {
        val group = AdGroup()
        // The suffix is the number of types already in groups plus one. With two types registered,
        // the new group's name ends in 3, even when it joins an existing type's list.
        group.name = StringFog.decrypt("") + (groups.size + 1)
        group.ids = ids
        group.weights = weights
        group.active = auto
        group.preload = preload
        group.priority = priority
        group.serial = serial
        // The first group for a type creates its list, and later groups are appended, so list
        // order is call order.
        val list = groups[idGroup]
        if (list != null) {
            list.add(group)
        } else {
            val adGroups = ArrayList<AdGroup>()
            adGroups.add(group)
            groups[idGroup] = adGroups
        }
    }

    @JvmStatic
    fun setDefaultPlacement(slot: String, placement: String) {
        defaultPlacements[slot] = placement
    }

    fun getDefaultPlacement(slot: String): String? {
        return defaultPlacements[slot]
    }

    @JvmStatic
    fun setAutoCacheConfig(type: Int, config: TestAutoCacheConfig) {
        autoCacheConfigs[type] = config
    }
}

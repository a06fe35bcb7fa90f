/*
 * Holds the timing and error fields for one material load, turns them into a report map, and keeps
 * a shared companion list of trackers. A caller registers a tracker with addMaterialTracker and
 * later finds the first unsent tracker for a materialSpace with getMaterialTracker. Calling
 * toDataMap to report sets sent, which hides the tracker from lookups and lets the next
 * registration prune it.
 */
package com.gardavio.android.armada.api

import com.gold.miner.mania.StringFog

/**
 * @description
 * 用于追踪素材加载事件的埋点构建类。
 *
 * 用途：
 * 针对该类构造需要传递的埋点，如果不满意可以继续加入埋点字段。
 * 针对每个广告位进行打点，通过[materialSpace]区分。
 */
open class MaterialTracker {
    /**
     * 用于标识材料内容的存储地址。
     */
    var dataPath : String = ""
    /**
     * 用于告知埋点接收方该次资源请求处于那个位置，用于区分不同的资源广告位。
     */
    var materialSpace : Int = 0
    /**
     * 用于标识该材料所处与那个虚拟广告位上。
     */
    var placement : String = ""
    /**
     * 用于记录开始加载资源的时间
     */
    var requestTime : Long = 0
    /**
     * 用于记录资源加载完成的时间。
     */
    var fillTime : Long = 0
    /**
     * 用于记录展示广告的时间。
     */
    var impressionTime : Long = 0
    /**
     * 记录广告加载失败或者超时的时间戳。
     */
    var errorTime : Long = 0
    /**
     * 报错信息，如果没有可以不填。
     */
    var errorReason : String = ""
    /**
     * 标识是否已经上报数据
     */
    var sent : Boolean = false
    /**
     * 标识是否资源请求超时。
     */
    var timeout : Boolean = false
    /**
     * MaterialTracker的扩展参数，会合并到上报数据中。
     */
    var extraData = HashMap<String, Any?>(0)
    /**
     * 获取实际上报数据，并标记为已上报。
     */
    fun toDataMap(): HashMap<String, Any?> {
        var map = HashMap<String, Any?>()
        map[StringFog.decrypt("")] = materialSpace
        map[StringFog.decrypt("")] = placement

        map[StringFog.decrypt("")] = requestTime
        map[StringFog.decrypt("")] = fillTime
        map[StringFog.decrypt("")] = impressionTime
        map[StringFog.decrypt("")] = errorTime
        map[StringFog.decrypt("")] = errorReason

        // extraData is merged last, so an extra entry whose key equals one of the fixed keys
        // replaces the fixed value.
        map.putAll(extraData)
        sent = true
        return map
    }

    companion object {
        private val materialTrackers = mutableListOf<MaterialTracker>()
        /**
         * 添加一个MaterialTracker到缓存集合保存起来。
         */
        fun addMaterialTracker(tracker : MaterialTracker) {
            // Reported trackers are pruned only here, when a new tracker is added.
            materialTrackers.removeAll { it.sent }
            materialTrackers.add(tracker)
        }

        /**
         * 根据资源广告位id[materialSpace]获取未发送的MaterialTracker.
         */
        fun getMaterialTracker(materialSpace : Int) : MaterialTracker? {
            // The earliest-added unsent match wins, so when two trackers share a materialSpace the
            // newer one is found only after the older one is sent.
            materialTrackers.forEach { tracker ->
                if(tracker.materialSpace == materialSpace && !tracker.sent) {
                    return tracker
                }
            }
            return null
        }
    }

}

/*
 * Gson model of an ad configuration response, with JSON keys mapped through SerializedName. The
 * top level holds global flags, an optional encoded data string, and two nullable arrays of
 * PlatformInfo for the primary and backup lists. Each PlatformInfo groups PlatformConfig entries
 * with a shared timeout and fill-order flags. Each PlatformConfig carries per-platform limits on
 * caching, loading, showing and clicking. Because every class has a no-argument constructor, Gson
 * runs the field initializers, so a key missing from the JSON leaves the default shown here, for
 * example timeout 3 or rbParticipator true.
 */
package com.gardavio.android.armada.http

import com.gold.miner.mania.StringFog
import com.google.gson.annotations.SerializedName

internal class AdConfig2 {

    @SerializedName("version")
    var version: String? = null
    @SerializedName("trans_back")
        var transBack: String? = null
    @SerializedName("exp_tag")
        var expTag: String? = null

    @SerializedName("enable_head_bidding")//是否开启head bidding
        var enableHeadBidding: Boolean = false

    @SerializedName("ad_config_id")
    var adConfigId: Int = 0

    @SerializedName("auto_cache")
    var autoCache: Boolean = false
    @SerializedName("rb_time")
    var rbTime: String? = null
    @SerializedName("rb_limit")
    var rbLimit: String? = null
    @SerializedName("preload_image")
    var preloadImage: Boolean = false

    /**
     * Null when the JSON has no info_list key. backupInfoList is an independent, separately
     * nullable array.
     */
    @SerializedName("info_list")
    var infoList: Array<PlatformInfo>? = null
    @SerializedName("backup_info_list")
    var backupInfoList: Array<PlatformInfo>? = null

    @SerializedName("serial_load")
    var serialLoad: Boolean = false
    @SerializedName("enc")//是否需要解码
        var enc: Boolean = false

    @SerializedName("data")
    var data: String? = null


    internal class PlatformInfo {

        @SerializedName("follow_priority")
        var followPriority: Boolean = false //阶段间是否按固定顺序填充

        @SerializedName("auto_refill")
        var autoRefill: Boolean = false //无填充是否重复填充

        @SerializedName("platform_list")
        var platformList: Array<PlatformConfig>? = null
        /**
         * Initialised from defaultTimeout (3) when the object is created, then overwritten if the
         * JSON has a timeout value.
         */
        @SerializedName("timeout")
        var timeout: Int = defaultTimeout

        companion object {

            /**
             * Read each time a PlatformInfo is constructed; because it is a var, a change would
             * only affect instances created afterwards.
             */
            private var defaultTimeout = 3
        }
    }

    internal class PlatformConfig {

        @SerializedName("platform")
        var platform: String? = null
        @SerializedName("platform_id")
        var platformId: String? = null
        @SerializedName("cache_time")
        var cacheTime: Int = 0
        @SerializedName("interval")
        var interval: Int = 0 //加载间隔
        @SerializedName("frequency")
        var frequency: Int = 0//展示频率
        @SerializedName("click_interval")
        var clickInterval: Int = 0//点击间隔
        @SerializedName("click_frequency")
        var clickFrequency: Int = 0//点击频率
        @SerializedName("furion_ecpm")
        var furionEcpm: Double = 0.0//furion对该广告的预估ecpm
        @SerializedName("click_view")
        var clickView: Array<String>? = null//可点击view

        @SerializedName("no_fill_forbid_hours")
        var noFillForbidHours: Int = 0//禁用小时数
        @SerializedName("no_fill_forbid_times")
        var noFillForbidTimes: Int = 0//连续禁用次数

        /**
         * Defaults to true, so a platform takes part unless the config explicitly sets false.
         */
        @SerializedName("rb_participator")//reBid参与者
        var rbParticipator: Boolean = true

        /**
         * The six key strings are decrypted once, when the companion object is first initialised.
         */
        companion object Keys {

            val keyOne: String = StringFog.decrypt("")
            val keyTwo: String = StringFog.decrypt("")
            val keyThree: String = StringFog.decrypt("")
            val keyFour: String = StringFog.decrypt("")
            val keyFive: String = StringFog.decrypt("")
            val keySix: String = StringFog.decrypt("")
        }
    }
}

/*
 * Gives each network kind of material a fixed int code, which a material reports as its material
 * type. The codes run from 1 through 22 with no gaps or repeats, so 0 never names a kind.
 */
package com.gardavio.android.armada.api

/**
 * The network kind of a material (`IMaterial.materialType`).
 */
object MaterialType {
    /**
     * Each kind is identified only by this number, so changing a value means any code compared
     * against the old number no longer matches it.
     */
    const val TYPE_ADMOB_EMBEDDED = 1
    const val TYPE_ADMOB_STRIP = 2
    const val TYPE_ADMOB_POPUP = 3
    const val TYPE_ADMOB_REWARDED = 4
    const val TYPE_FACEBOOK_EMBEDDED = 5
    const val TYPE_FACEBOOK_STRIP = 6
    const val TYPE_FACEBOOK_POPUP = 7
    const val TYPE_FLURRY_EMBEDDED = 8
    const val TYPE_MOPUB_EMBEDDED = 9
    const val TYPE_IRONSOURCE_BANNER = 10
    const val TYPE_APPLOVIN_POPUP = 11
    const val TYPE_APPLOVIN_INCENTIVE = 12
    const val TYPE_VUNGLE_INTERSTITIAL = 13
    const val TYPE_VUNGLE_INCENTIVE = 14
    const val TYPE_CMS_NATIVE = 15
    const val TYPE_CMS_BANNER = 16
    const val TYPE_CMS_INTERSTITIAL = 17
    const val TYPE_CMS_VIDEO = 18
    const val TYPE_CMS_NOTIFICATION = 19
    const val TYPE_UNITY_INCENTIVE = 20
    const val TYPE_UNITY_BANNER = 21
    const val TYPE_IRONSOURCE_POPUP = 22
}

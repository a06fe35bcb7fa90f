// Stands in for com.r_dp.RDPConst of the maker's r_dp library, which is not available:
// the keys and event names of its "R" data points.
package com.r_dp

object RDPConst {
    const val R_DP_ADSPACE = "ad_space"
    const val R_DP_COUNT = "count"

    const val EVENT_TRIGGER_PV = "r_trigger_pv"
    const val EVENT_AD_FEATURE_PV = "r_ad_feature_pv"
    const val EVENT_AD_SHOULD_SHOW = "r_ad_should_show"
    const val EVENT_AD_SHOULD_SHOW_UNIQUE = "r_ad_should_show_unique"
    const val EVENT_AD_SHOWN = "r_ad_shown"
    const val EVENT_AD_SHOWN_UNIQUE = "r_ad_shown_unique"
    const val EVENT_AD_CLICK = "r_ad_click"
    const val EVENT_AD_CLOSE = "r_ad_close"
    const val EVENT_AD_LOAD_FAIL = "r_ad_load_fail"
}

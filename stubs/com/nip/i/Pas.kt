// Stands in for com.nip.i.Pas of the maker's library: the names of the ad events that the tracker counts.
package com.nip.i

object Pas {
    object Ad {
        const val AD_SHOULD_SHOW = "ad_should_show"
        const val AD_SHOWN = "ad_shown"
        const val AD_LOAD_FAIL = "ad_load_fail"
        const val AD_CLICK = "ad_click"
        const val AD_CLOSE = "ad_close"
    }
}

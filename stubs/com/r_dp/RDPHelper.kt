// Stands in for com.r_dp.RDPHelper of the maker's r_dp library, which is not available.
// It keeps the assist given to init and hands each R data point on to it, with the ad space added
// under RDPConst.R_DP_ADSPACE; the "unique" events go on once per space and day. It sends nothing anywhere.
package com.r_dp

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RDPHelper private constructor() {

    companion object {
        @JvmField
        @Volatile
        var sRDPAssist: IRDPAssist? = null

        private val sInstance = RDPHelper()

        @JvmStatic
        fun getInstance(): RDPHelper? = sInstance
    }

    private val uniqueSeen = HashSet<String>()

    fun init(assist: IRDPAssist) {
        sRDPAssist = assist
    }

    fun recordTriggerPV(space: Int, params: Map<String, Any?>, count: Int) {
        val data = HashMap(params)
        data[RDPConst.R_DP_COUNT] = count
        record(RDPConst.EVENT_TRIGGER_PV, space, data)
    }

    fun recordAdFeaturePV(space: Int, params: Map<String, Any?>) = record(RDPConst.EVENT_AD_FEATURE_PV, space, params)

    fun recordAdShouldShow(space: Int, params: Map<String, Any?>) = record(RDPConst.EVENT_AD_SHOULD_SHOW, space, params)

    fun recordAdShouldShowUnique(space: Int, params: Map<String, Any?>) =
        recordUnique(RDPConst.EVENT_AD_SHOULD_SHOW_UNIQUE, space, params)

    fun recordAdShown(space: Int, params: Map<String, Any?>) = record(RDPConst.EVENT_AD_SHOWN, space, params)

    fun recordAdShownUnique(space: Int, params: Map<String, Any?>) =
        recordUnique(RDPConst.EVENT_AD_SHOWN_UNIQUE, space, params)

    fun recordAdClick(space: Int, params: Map<String, Any?>) = record(RDPConst.EVENT_AD_CLICK, space, params)

    fun recordAdClose(space: Int, params: Map<String, Any?>) = record(RDPConst.EVENT_AD_CLOSE, space, params)

    fun recordAdLoadFail(space: Int, params: Map<String, Any?>) = record(RDPConst.EVENT_AD_LOAD_FAIL, space, params)

    private fun recordUnique(event: String, space: Int, params: Map<String, Any?>) {
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val first = synchronized(uniqueSeen) { uniqueSeen.add("$event/$space/$day") }
        if (first) {
            record(event, space, params)
        }
    }

    private fun record(event: String, space: Int, params: Map<String, Any?>) {
        val assist = sRDPAssist ?: return
        val data = HashMap<String, Any?>(params)
        data[RDPConst.R_DP_ADSPACE] = space
        if (assist.isDebug()) {
            Log.d("RDPHelper", "$event $data")
        }
        assist.onRData(event, space, data)
    }
}

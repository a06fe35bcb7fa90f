/*
 * Turns an ImpressionRecord into one flat map and hands it to Armada's data collector under a
 * single event name, logging the map first when Armada runs in debug mode. The four timers on the
 * record each add a summed duration and a count. The `finished` flag is copied into the map as
 * given, so the same call serves both a final report and an interim one.
 */
package com.gardavio.android.armada.sdk.impression

import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog

/** Hands a finished (or interim) impression record to the data collector. */
object ImpressionReporter {

    /**
     * Every report goes under this one name, whether it is final or interim; the `finished` entry
     * is what tells them apart.
     */
    const val EVENT_NAME = "impression_record"

    @JvmStatic
    fun report(record: ImpressionRecord, finished: Boolean) {
        // The values keep their own types (booleans, numbers, possibly null strings), and this
        // same map object is what the collector receives.
        val data = HashMap<String, Any?>()
        data["finished"] = finished
        data["search_id"] = record.searchId
        data["source_id"] = record.sourceId
        data["ssp_id"] = record.sspId
        data["placement_id"] = record.placementId
        // Go by the values, not the key names: `page`, `page_action` and `since_page` carry the
        // record's adType, resultCode and requestTime.
        data["page"] = record.adType
        data["page_action"] = record.resultCode
        data["since_page"] = record.requestTime
        data["has_exposure"] = record.hasExposure
        data["has_click"] = record.hasClick
        data["has_close"] = record.hasClose
        data["has_fill"] = record.hasFill
        data["exposure_time"] = record.exposureTime
        data["click_time"] = record.clickTime
        data["click_count"] = record.clickCount
        data["created_time"] = record.createdTime
        data["view_state"] = record.viewState
        data["click_state"] = record.clickState
        data["close_state"] = record.closeState
        // Each timer gives a duration and count pair: clickTimer feeds the screen-on pair,
        // closeTimer the unlocked pair and fillTimer the foreground pair, the same split as
        // ImpressionMonitor's clickStatus, closeStatus and fillStatus.
        data["visible_duration"] = record.exposureTimer.getTotalDuration()
        data["visible_count"] = record.exposureTimer.getCount()
        data["screen_on_duration"] = record.clickTimer.getTotalDuration()
        data["screen_on_count"] = record.clickTimer.getCount()
        data["unlocked_duration"] = record.closeTimer.getTotalDuration()
        data["unlocked_count"] = record.closeTimer.getCount()
        data["foreground_duration"] = record.fillTimer.getTotalDuration()
        data["foreground_count"] = record.fillTimer.getCount()
        if (ImpressionMonitor.isDebugEnabled) {
            AppLog.logDebug(ImpressionMonitor.tag, "report $data")
        }
        // While no collector is set, the safe call skips recording and the report is dropped, even
        // though the debug log above has already printed it.
        ArmadaManager.sDataCollect?.recordInternalData(EVENT_NAME, data)
    }
}

/*
 * Turns one MotionEvent into a MotionEventInfo of string fields. It records position and touch
 * sizes divided by display density, press time, source, device and flags, and sums of pressure and
 * touch axes over the event's batched history. processor is built once on first access, so the
 * account's anti-cheat flag is read only then.
 */
package com.dorvitec.business.atc

import android.util.DisplayMetrics
import android.view.MotionEvent
import com.dorvitec.business.wwkk

/** Turns touch events into [MotionEventInfo] records and holds the processor that saves and uploads them. */
object AntiCheatCollector {

    /** Made on first use when the account config turns anti-cheat on. */
    val processor: AntiCheatProcessor? by lazy {
        if (wwkk.account().init?.isAnticheat == true) AntiCheatProcessor() else null
    }

    fun collect(event: MotionEvent, metrics: DisplayMetrics, groupId: String, keyword: Int): MotionEventInfo {
        val density = metrics.density
        var pressure = event.pressure
        var touchMajor = event.touchMajor
        var touchMinor = event.touchMinor
        for (i in 0 until event.historySize) {
            // Sums start from the current sample and add each historical one. Current pressure 0.5
            // with history 0.4 and 0.6 gives 1.5, stored below truncated as "1".
            pressure += event.getHistoricalPressure(i)
            touchMajor += event.getHistoricalTouchMajor(i)
            touchMinor += event.getHistoricalTouchMinor(i)
        }
        // Inside means 0 <= x < widthPixels and 0 <= y < heightPixels, using the event's own
        // coordinates.
        val inArea = event.x >= 0 && event.y >= 0 && event.x < metrics.widthPixels && event.y < metrics.heightPixels
        return MotionEventInfo().apply {
            action = event.actionMasked.toString()
            group = groupId
            this.keyword = keyword
            source = event.source.toString()
            // Taken from pointer index 0 only, even for multi-touch events.
            tool_type = event.getToolType(0).toString()
            device_id = event.deviceId.toString()
            horizontal_distance = (event.x / density).toString()
            vertical_distance = (event.y / density).toString()
            press_time = (event.eventTime - event.downTime).toString()
            this.pressure = event.pressure.toString()
            touch_major_distance = (event.touchMajor / density).toString()
            touch_minor_distance = (event.touchMinor / density).toString()
            accumulated_pressure = pressure.toLong().toString()
            accumulated_touch_major_distance = (touchMajor / density).toLong().toString()
            accumulated_touch_minor_distance = (touchMinor / density).toLong().toString()
            in_active_area = if (inArea) "1" else "0"
            // "1" when the window-obscured flag is set on the event, meaning another window was
            // drawn over this one.
            obscured = if (event.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED != 0) "1" else "0"
        }
    }
}

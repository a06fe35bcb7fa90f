/*
 * Collects the MotionEventInfo records of one gesture from ACTION_DOWN to ACTION_UP or
 * ACTION_CANCEL, then wraps them in an AtData and passes it to AntiCheatCollector.processor. The
 * buffer and the group id are shared state in a singleton, so events must arrive in order and one
 * gesture at a time. ACTION_DOWN resets both. At the end of a gesture the accumulated values are
 * summed into the last record, long gestures are sampled down to 22 records, and the buffer is
 * replaced.
 */
package com.dorvitec.business.atc

import android.content.Context
import android.view.MotionEvent
import java.util.ArrayList
import java.util.UUID

object MotionEventProcessor {


    private var mMotionEventInfos: java.util.ArrayList<MotionEventInfo> = ArrayList()

    const val POSITION_MAIN_PAGE = 0
    /**
     * Random from the start, so events that arrive before any ACTION_DOWN still get a group id.
     */
    private var touch_group_id = UUID.randomUUID().toString()

    fun process(
        context: Context,
        motionEvent: MotionEvent,
        position: Int
    ) {

        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            // A new list on each ACTION_DOWN drops the events of an earlier gesture that never
            // ended.
            mMotionEventInfos = ArrayList()
            touch_group_id = UUID.randomUUID().toString()
        }

        if (mMotionEventInfos == null) return

        val motionEventInfo: MotionEventInfo = AntiCheatCollector.collect(
            motionEvent,
            context.resources.displayMetrics,
            touch_group_id,
            1
        )

        mMotionEventInfos.add(motionEventInfo)

        if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
            val info = mMotionEventInfos[mMotionEventInfos.size - 1]

            var touch_major_distance_all = 0L
            var touch_minor_distance_all = 0L
            var pressure_all = 0L

            // Sums over every buffered record, including the last one, whose own value is then
            // overwritten; null counts as 0 and text that is not a whole number is skipped.
            for (motionInfo in mMotionEventInfos) {
                try {
                    touch_major_distance_all += motionInfo.accumulated_touch_major_distance?.toLong()?:0L
                } catch (e: NumberFormatException) {
                }
                try {
                    touch_minor_distance_all += motionInfo.accumulated_touch_minor_distance?.toLong()?:0L
                } catch (e: NumberFormatException) {
                }
                try {
                    pressure_all += motionInfo.accumulated_pressure?.toLong()?:0L
                } catch (e: NumberFormatException) {
                }
            }
            info.accumulated_touch_minor_distance = touch_minor_distance_all.toString()
            info.accumulated_touch_major_distance = touch_major_distance_all.toString()
            info.accumulated_pressure = pressure_all.toString()

            // Keeps the first record, 20 stepped records and the last one. For 50 records, step =
            // 48 / 20 = 2, so indices 0, 2, 4 … 40 and 49 are kept. Since 20 × step ≤ size − 2,
            // the bounds check always passes. Gestures with 22 or fewer records pass through
            // whole.
            val motionEventInfoList =
                if (mMotionEventInfos.size > 22) {
                    val list =
                        ArrayList<MotionEventInfo>()
                    list.add(mMotionEventInfos[0])
                    val step = (mMotionEventInfos.size - 2) / 20
                    for (i in 1..20) {
                        val pos = i * step
                        if (pos < mMotionEventInfos.size) {
                            list.add(mMotionEventInfos[pos])
                        }
                    }
                    list.add(mMotionEventInfos[mMotionEventInfos.size - 1])
                    list
                } else {
                    // The buffer itself is handed on; it is replaced afterwards instead of
                    // cleared, so the AtData keeps its events.
                    mMotionEventInfos
                }
            val antiCheatData =
                AtData(context, position, motionEventInfoList, mMotionEventInfos.size)
            // When no processor is set, the snapshot is discarded.
            AntiCheatCollector.processor?.saveData(antiCheatData)
            mMotionEventInfos = ArrayList()
        }
    }
}

/*
 * Tracks one ad impression: identifiers from the request and from SSPInfo, flags, three small
 * state machines, and four StateTimers that add up time spent in an active status. RecordUpdater
 * fills the record: applyRequest and applyInfo set the identity fields, and applyResult passes
 * each ImpressionMonitor event through five steps. The clickState, closeState and viewState fields
 * share one scheme built from the companion codes, and each step also starts or stops its matching
 * timer.
 */
package com.gardavio.android.armada.sdk.impression

import com.gardavio.android.armada.sdk.impression.ImpressionMonitor.ImpressionEvent
import com.gardavio.android.armada.sdk.impression.ImpressionMonitor.ImpressionStatus
import com.gardavio.android.armada.utility.Clock
import com.gardavio.android.armada.utility.SSPInfo
import com.gold.miner.mania.StringFog

class ImpressionRecord {

    var hasExposure = false
    var hasClick = false
    var hasClose = false
    var hasFill = false

    var exposureTime = 0L
    var clickTime = 0L
    var clickCount = 0

    var searchId: String? = null
    var sourceId = 0
    var sspId = 0
    var placementId: String? = null
    var adType: String? = null
    var requestTime = 0L
    var resultCode = 0

    var primaryState = NO_VALUE
    var clickState = NO_VALUE
    var closeState = NO_VALUE
    var viewState = NO_VALUE

    /**
     * Each timer is driven by a different part of the event: exposure by the result code, click
     * and close by their statuses, and fill by fillStatus.
     */
    var exposureTimer = StateTimer()
    var clickTimer = StateTimer()
    var closeTimer = StateTimer()
    var fillTimer = StateTimer()

    var createdTime = System.currentTimeMillis()

    // The ad's activity has come to the front since the record began (embedded kind).
    private var activityMatched = false

    fun setActivityMatched(matched: Boolean) {
        activityMatched = matched
    }

    fun isActivityMatched(): Boolean = activityMatched

    // The user left the ad's activity as a click does (strip kind): counted as the record's click.
    fun preventFirstClick(clicked: Boolean) {
        hasClick = clicked
    }

    /**
     * Builds a text dump of states, flags, times and identifiers, each after a label from
     * StringFog.decrypt; it reads the fields directly and never calls the timers, so it changes
     * nothing.
     */
    override fun toString(): String {
        return StringFog.decrypt("") + primaryState + StringFog.decrypt("") + clickState + StringFog.decrypt("") + closeState +
                StringFog.decrypt("") + viewState + StringFog.decrypt("") + hasExposure + StringFog.decrypt("") + hasClick + StringFog.decrypt("") +
                hasClose + StringFog.decrypt("") + hasFill + StringFog.decrypt("") + exposureTime + StringFog.decrypt("") + createdTime +
                StringFog.decrypt("") + clickTime + StringFog.decrypt("") + clickCount + StringFog.decrypt("") + searchId +
                StringFog.decrypt("") + StringFog.decrypt("") + sourceId + StringFog.decrypt("") + sspId + StringFog.decrypt("") + placementId +
                StringFog.decrypt("") + StringFog.decrypt("")
    }

    // Sums up the time spent running and counts every restart after the first state change.
    class StateTimer {
        /**
         * Non-zero only while running: setRunning(true) stamps it and setRunning(false) resets it
         * to 0.
         */
        private var startTime = 0L
        private var totalDuration = 0L
        /**
         * Null until the first setRunning call, which lets that first call start or stop without
         * counting as a restart.
         */
        private var running: Boolean? = null
        private var count = 0

        constructor()

        constructor(totalDuration: Long, count: Int) {
            this.totalDuration = totalDuration
            this.count = count
        }

        /**
         * Folds the open span into totalDuration and, while running, moves startTime to now so the
         * same time is never added twice. Example: started at 1000, read at 1400 gives 400 and
         * startTime 1400; read again at 1600 gives 600.
         */
        fun getTotalDuration(): Long {
            if (startTime > 0) {
                val diff = Clock.currentTimeMillis() - startTime
                // A clock that moved backwards adds nothing instead of lowering the total.
                if (diff > 0) {
                    totalDuration += diff
                }
                if (running == true) {
                    startTime = Clock.currentTimeMillis()
                }
            }
            return totalDuration
        }

        fun getCount(): Int {
            return count
        }

        fun setRunning(isRunning: Boolean) {
            // Repeating the current value does nothing, so duplicate events neither restart the
            // span nor raise count.
            if (running != null && running == isRunning) {
                return
            }

            val currentTime = Clock.currentTimeMillis()

            if (isRunning) {
                startTime = currentTime
                // Example: true at 1000 (count stays 0), false at 1500 (total 500), true at 2000
                // (count becomes 1).
                if (running != null) {
                    count++
                }
            } else {
                if (startTime > 0) {
                    val diff = currentTime - startTime
                    if (diff > 0) {
                        totalDuration += diff
                    }
                    startTime = 0
                }
            }

            running = isRunning
        }
    }

    /**
     * State codes for clickState, closeState and viewState; no branch in RecordUpdater leaves
     * clickedState once it is reached.
     */
    companion object {
        private var NO_VALUE = -1
        private val hiddenState = 0
        private var visibleState = 1
        private var clickedState = 2
    }

    object RecordUpdater {

        fun applyRequest(
            impressionRecord: ImpressionRecord,
            requestName: String?,
            resultCode: Int,
            requestedAt: Long
        ) {
            impressionRecord.adType = requestName
            impressionRecord.resultCode = resultCode
            // Stored as elapsed time, not a timestamp: requestedAt 1000 read at 1250 gives 250.
            impressionRecord.requestTime = Clock.currentTimeMillis() - requestedAt
        }

        fun applyInfo(impressionRecord: ImpressionRecord, info: SSPInfo) {
            impressionRecord.searchId = info.searchId
            impressionRecord.sourceId = info.sourceId
            impressionRecord.sspId = info.sspId
            impressionRecord.placementId = info.placementId
        }

        /**
         * Each step reads the event and writes only its own fields, and none reads a field another
         * step writes, so the order of these calls does not change the resulting record.
         */
        fun applyResult(
            impressionRecord: ImpressionRecord,
            event: ImpressionEvent, resultCode: Int
        ) {
            updateCloseState(impressionRecord, event, resultCode)
            updateShown(impressionRecord, event)
            updateClicked(impressionRecord, event)
            updateExposure(impressionRecord, event, resultCode)
            updateClosed(impressionRecord, event)
        }

        private fun updateShown(
            impressionRecord: ImpressionRecord,
            event: ImpressionEvent
        ) {
            // Example: a first event with clickActive gives visibleState, and a later
            // clickInactive gives clickedState, which then stays; a first event with neither
            // status gives hiddenState.
            if (impressionRecord.clickState == NO_VALUE) {
                impressionRecord.clickState = if (event.clickStatus() == ImpressionStatus.clickActive()) visibleState else hiddenState
            } else if (impressionRecord.clickState == hiddenState) {
                impressionRecord.clickState = if (event.clickStatus() == ImpressionStatus.clickActive()) clickedState else hiddenState
            } else if (impressionRecord.clickState == visibleState) {
                impressionRecord.clickState = if (event.clickStatus() == ImpressionStatus.clickInactive()) clickedState else visibleState
            }

            // Statuses other than clickActive and clickInactive leave the timer as it is.
            if (event.clickStatus() == ImpressionStatus.clickActive()) {
                impressionRecord.clickTimer.setRunning(true)
            } else if (event.clickStatus() == ImpressionStatus.clickInactive()) {
                impressionRecord.clickTimer.setRunning(false)
            }
        }

        private fun updateClicked(
            impressionRecord: ImpressionRecord,
            event: ImpressionEvent
        ) {
            // Same scheme as clickState, driven by closeStatus against closeActive and
            // closeInactive.
            if (impressionRecord.closeState == NO_VALUE) {
                impressionRecord.closeState = if (event.closeStatus() == ImpressionStatus.closeActive())
                    visibleState
                else
                    hiddenState
            } else if (impressionRecord.closeState == hiddenState) {
                impressionRecord.closeState = if (event.closeStatus() == ImpressionStatus.closeActive()) clickedState else hiddenState
            } else if (impressionRecord.closeState == visibleState) {
                impressionRecord.closeState = if (event.closeStatus() == ImpressionStatus.closeInactive()) clickedState else visibleState
            }
            if (event.closeStatus() == ImpressionStatus.closeActive()) {
                impressionRecord.closeTimer.setRunning(true)
            } else if (event.closeStatus() == ImpressionStatus.closeInactive()) {
                impressionRecord.closeTimer.setRunning(false)
            }
        }

        private fun updateCloseState(
            impressionRecord: ImpressionRecord,
            event: ImpressionEvent, resultCode: Int
        ) {
            // Only a non-zero result code updates the view state and its timer.
            if (resultCode != 0) {
                if (impressionRecord.viewState == NO_VALUE) {
                    // From NO_VALUE or hiddenState only a match with activeCode counts; from
                    // visibleState any other non-zero code, even one equal to neither code, moves
                    // to clickedState.
                    impressionRecord.viewState = if (event.activeCode() == resultCode) visibleState else hiddenState
                } else if (impressionRecord.viewState == hiddenState) {
                    impressionRecord.viewState = if (event.activeCode() == resultCode) clickedState else hiddenState
                } else if (impressionRecord.viewState == visibleState) {
                    impressionRecord.viewState = if (event.activeCode() == resultCode) visibleState else clickedState
                }

                // inactiveCode is checked first, so if both codes equal the result the exposure
                // timer stops.
                if (event.inactiveCode() == resultCode) {
                    impressionRecord.exposureTimer.setRunning(false)
                } else if (event.activeCode() == resultCode) {
                    impressionRecord.exposureTimer.setRunning(true)
                }
            }
        }

        private fun updateExposure(
            impressionRecord: ImpressionRecord,
            event: ImpressionEvent, resultCode: Int
        ) {
            // Latched: once true it is never re-evaluated, and it needs click active, close active
            // and an active result code in the same event.
            if (!impressionRecord.hasExposure) {
                impressionRecord.hasExposure = ImpressionStatus.clickActive() == event.clickStatus() &&
                        ImpressionStatus.closeActive() == event.closeStatus() &&
                        event.activeCode() == resultCode
            }
        }

        private fun updateClosed(
            impressionRecord: ImpressionRecord,
            event: ImpressionEvent
        ) {
            if (event.fillStatus() == ImpressionStatus.fillInactive()) {
                impressionRecord.fillTimer.setRunning(false)
            } else if (event.fillStatus() == ImpressionStatus.fillActive()) {
                impressionRecord.fillTimer.setRunning(true)
            }
        }
    }
}

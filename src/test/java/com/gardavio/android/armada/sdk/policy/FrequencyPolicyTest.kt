/*
 * Drives the FrequencyPolicy that TestHost.start leaves in ArmadaManager.sPolicyControl, through
 * three helpers that call it the way loaders do. The first test sets an impression limit, a click
 * level and a fast-click rule on separate keys, checks that each holds back only its own key, and
 * checks that replacing the policies lifts a reached limit. The second test checks a request slot
 * of 2 hits and a minimum gap that applies per space and placement until removeEvents clears it.
 */
package com.gardavio.android.armada.sdk.policy

import com.gardavio.android.armada.TestHost
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The frequency policy that Armada's start creates (ArmadaManager.sPolicyControl), with policies as PolicyLoader sets them. */
@RunWith(RobolectricTestRunner::class)
class FrequencyPolicyTest {
    private val policy: FrequencyPolicy = TestHost.start().let { ArmadaManager.sPolicyControl }

    // as the loaders call it: key = network, label/reason = loader type, count/location = space, value = placement
    private fun record(event: PolicyEvent, key: String, space: Int = 1) = policy.recordEvent(event, key, "type", space, "place")
    /**
     * canShow and checkLimit use space 1 and placement "place", matching what record writes by
     * default.
     */
    private fun canShow(key: String) = policy.canShow(key, 1, "type", "place", HashMap())
    private fun checkLimit(key: String, space: Int = 1, placement: String = "place") =
        policy.checkLimit(key, space, "type", placement, HashMap())

    @Test
    fun dailyImpressionClickAndFastClickLimitsHoldBackOnlyTheirKey() {
        policy.setPolicies(mapOf(
            "imp" to PolicyStatus().apply { limit = 2 },
            "clk" to PolicyStatus().apply { level = 1 },
            "fast" to PolicyStatus().apply { timestamp = 1; count = 1 }))
        record(PolicyEvent.Impression, "imp")
        // One impression against a limit of 2 still allows showing, and the second impression
        // reaches the limit.
        assertTrue(canShow("imp"))
        record(PolicyEvent.Impression, "imp")
        record(PolicyEvent.Click, "clk")
        record(PolicyEvent.FastClick, "fast")
        for (key in listOf("imp", "clk", "fast")) {
            assertFalse(key, canShow(key))
            assertFalse(key, checkLimit(key))
        }
        // A key with no policy is not held back.
        assertTrue(canShow("none"))
        policy.setPolicies(mapOf("imp" to PolicyStatus().apply { limit = 3 }))
        // Raising the limit to 3 after two impressions lets the key show again, so the recorded
        // impressions outlast the policy change.
        assertTrue(canShow("imp"))
    }

    @Test
    fun requestSlotsAndMinimumGapHoldBackRequestsUntilRemoved() {
        policy.setPolicies(mapOf(
            "slot" to PolicyStatus().apply { slots.add(PolicyStatus.Slot().apply { hits = 2; time = 60 }) },
            "gap" to PolicyStatus().apply { bytes = 30 }))
        record(PolicyEvent.Request, "slot")
        assertTrue(checkLimit("slot"))
        record(PolicyEvent.Request, "slot")
        // Two requests fill the slot of 2 hits in 60, so the limit now holds the key back.
        assertFalse(checkLimit("slot"))

        record(PolicyEvent.Request, "gap", space = 5)
        assertFalse(checkLimit("gap", space = 5))
        // The gap holds back only space 5 with placement "place", so another space or another
        // placement passes.
        assertTrue(checkLimit("gap", space = 6))
        assertTrue(checkLimit("gap", space = 5, placement = "other"))
        policy.removeEvents(PolicyEvent.Request, 5, "type", "place")
        // Removing the recorded request for space 5 and "place" lets the same check through again.
        assertTrue(checkLimit("gap", space = 5))
    }
}

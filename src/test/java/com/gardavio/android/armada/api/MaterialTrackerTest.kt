/*
 * Checks the static registry of trackers by material space. Lookup skips trackers already marked
 * sent, and taking a tracker's data marks it sent, so each tracker is handed out only until its
 * data is read.
 */
package com.gardavio.android.armada.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaterialTrackerTest {
    @Test
    fun givesTheUnsentTrackerOfASpaceUntilItsDataIsTaken() {
        // This tracker is registered first for space 9101, but it is already sent, so the lookup
        // must pass over it.
        val sent = MaterialTracker().apply { materialSpace = 9101; sent = true }
        val open = MaterialTracker().apply { materialSpace = 9101; extraData["search_id"] = "s1" }
        MaterialTracker.addMaterialTracker(sent)
        MaterialTracker.addMaterialTracker(open)
        // A space with no registered tracker gives null.
        assertNull(MaterialTracker.getMaterialTracker(9102))
        assertSame(open, MaterialTracker.getMaterialTracker(9101))
        // Reading the data map marks the tracker sent, so the same lookup afterwards finds
        // nothing.
        val data = open.toDataMap()
        assertEquals("s1", data["search_id"])
        assertTrue(open.sent)
        assertNull(MaterialTracker.getMaterialTracker(9101))
    }
}

/*
 * Checks that PolicyRecord's ContentValues carry exactly its five columns, each read back with its
 * own type. It also checks that PolicyStatus.toString prints its timestamp and each slot as
 * hits/time, with a slot printing alone as "2/60".
 */
package com.gardavio.android.armada.sdk.policy

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PolicyRecordTest {
    @Test
    fun contentValuesHoldEveryColumn() {
        val values = PolicyRecord("k", "v", 3, "l", 99L).toContentValues()
        assertEquals(5, values.size())
        assertEquals("k", values.getAsString(PolicyRecord.COLUMN_KEY))
        assertEquals("v", values.getAsString(PolicyRecord.COLUMN_VALUE))
        assertEquals(3, values.getAsInteger(PolicyRecord.COLUMN_COUNT))
        assertEquals("l", values.getAsString(PolicyRecord.COLUMN_LABEL))
        assertEquals(99L, values.getAsLong(PolicyRecord.COLUMN_TIME))
    }

    @Test
    fun statusTextListsItsFiguresAndEverySlot() {
        val status = PolicyStatus().apply {
            timestamp = 1234; count = 7; limit = 5
            slots.add(PolicyStatus.Slot().apply { hits = 2; time = 60 })
            slots.add(PolicyStatus.Slot().apply { hits = 4; time = 3600 })
        }
        val text = status.toString()
        // The spaces around each slot show that the slots are printed as separate words, not run
        // together.
        assertTrue(text, text.contains("1234") && text.contains(" 2/60 ") && text.contains(" 4/3600 "))
        assertEquals("2/60", status.slots[0].toString())
    }
}

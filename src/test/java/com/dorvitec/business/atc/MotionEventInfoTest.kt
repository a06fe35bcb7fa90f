/*
 * Checks that MotionEventInfo round-trips through JsonTools: its fields serialize under the short
 * keys m_x, m_pv and m_act, the keyword field is left out of the JSON, and parsing the JSON back
 * restores horizontal_distance.
 */
package com.dorvitec.business.atc

import com.dorvitec.business.utils.JsonTools
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MotionEventInfoTest {
    @Test
    fun serialisesUnderItsShortKeysWithoutTheTransientKeyword() {
        val info = MotionEventInfo().apply {
            horizontal_distance = "1.5"; pressure = "0.3"; action = "0"; keyword = 9
        }
        val jo = JSONObject(JsonTools.buildJsonStr(info))
        assertEquals("1.5", jo.getString("m_x"))
        assertEquals("0.3", jo.getString("m_pv"))
        assertEquals("0", jo.getString("m_act"))
        assertFalse(jo.has("keyword"))
        assertEquals("1.5", JsonTools.fromJson(jo.toString(), MotionEventInfo::class.java)!!.horizontal_distance)
    }
}

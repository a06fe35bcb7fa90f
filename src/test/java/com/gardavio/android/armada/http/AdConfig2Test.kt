/*
 * Checks that Gson reads AdConfig2 by its snake_case keys into the camelCase fields. Fields whose
 * keys are missing keep their declared defaults, at both the info-list and platform-list levels.
 */
package com.gardavio.android.armada.http

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdConfig2Test {
    @Test
    fun parsesByItsKeysAndKeepsDefaultsForMissingOnes() {
        // The second info entry sets only its timeout, and the second platform sets only its name,
        // so both rely on defaults.
        val json = """{"version":"2","ad_config_id":11,"enable_head_bidding":true,"serial_load":true,
            "info_list":[{"follow_priority":true,"platform_list":[{"platform":"fb","platform_id":"id1",
            "cache_time":30,"furion_ecpm":1.5,"click_view":["title"],"rb_participator":false},{"platform":"ad"}]},
            {"timeout":8}]}"""
        val c = Gson().fromJson(json, AdConfig2::class.java)
        assertEquals("2", c.version)
        assertEquals(11, c.adConfigId)
        assertTrue(c.enableHeadBidding && c.serialLoad)
        val first = c.infoList!![0]
        assertTrue(first.followPriority)
        // The first entry has no timeout key, so the default of 3 stays; the second entry sets 8.
        assertEquals(3, first.timeout)
        assertEquals(8, c.infoList!![1].timeout)
        val fb = first.platformList!![0]
        assertEquals("id1", fb.platformId)
        assertEquals(30, fb.cacheTime)
        assertEquals(1.5, fb.furionEcpm, 0.0)
        assertEquals("title", fb.clickView!![0])
        assertFalse(fb.rbParticipator)
        // rbParticipator defaults to true when the key is absent; fb sets it to false explicitly.
        assertTrue(first.platformList!![1].rbParticipator)
    }
}

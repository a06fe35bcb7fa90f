/*
 * Parses a material_lives list with Gson and checks that each snake_case key lands on its field,
 * with both times read as Long. An empty object must still give an empty list.
 */
package com.gardavio.android.armada.sdk

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaterialLivesConfigTest {
    @Test
    fun parsesByItsKeys() {
        val json = """{"material_lives":[{"space":3,"placement":"p","request_time":10,"fill_time":20,"search_id":"s"}]}"""
        val life = Gson().fromJson(json, MaterialLivesConfig::class.java).materialLives.single()
        assertEquals(3, life.space)
        assertEquals("p", life.placement)
        assertEquals(10L, life.requestTime)
        assertEquals(20L, life.fillTime)
        assertEquals("s", life.searchId)
        assertTrue(Gson().fromJson("{}", MaterialLivesConfig::class.java).materialLives.isEmpty())
    }
}

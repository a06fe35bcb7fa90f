/*
 * Checks the JSON helper in both directions. An object written by buildJsonStr reads back with the
 * same field values. Null or whitespace-only input gives null rather than an error. A truncated
 * document reaches the caller as Gson's JsonSyntaxException.
 */
package com.dorvitec.business.utils

import com.google.gson.JsonSyntaxException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonToolsTest {
    /**
     * The fields are mutable and have defaults, so the reader can fill a Box that it creates
     * empty.
     */
    class Box { var name: String? = null; var n = 0 }

    @Test
    fun buildsAndReadsBack() {
        val json = JsonTools.buildJsonStr(Box().apply { name = "a"; n = 2 })
        val box = JsonTools.fromJson(json, Box::class.java)!!
        assertEquals("a", box.name)
        assertEquals(2, box.n)
    }

    @Test
    fun nullOrBlankGivesNullAndBadJsonThrows() {
        assertNull(JsonTools.fromJson(null, Box::class.java))
        assertNull(JsonTools.fromJson("  ", Box::class.java))
        try {
            // The document stops right after the colon, so parsing must fail rather than return a
            // partly filled Box.
            JsonTools.fromJson("{\"n\":", Box::class.java)
            throw AssertionError("no JsonSyntaxException")
        } catch (expected: JsonSyntaxException) {
        }
    }
}

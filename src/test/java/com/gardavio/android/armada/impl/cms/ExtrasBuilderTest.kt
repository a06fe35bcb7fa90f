/*
 * Checks that ExtrasBuilder produces a single line of Base64-encoded JSON holding the merged
 * params. The decode helper reverses the encoding so the test can read the fields back.
 */
package com.gardavio.android.armada.impl.cms

import android.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtrasBuilderTest {
    private fun decode(s: String?) = JSONObject(String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8))

    @Test
    fun buildsOneLineBase64JsonOfTheParams() {
        // At 200 characters, the encoded output far exceeds the 76-character line length at which
        // Base64.DEFAULT inserts newlines. A single-line result therefore shows that the builder's
        // encoding does not wrap.
        val long = "x".repeat(200)
        // putParams(null) comes after the real params, and the later assertions expect the earlier
        // entries to survive it.
        val built = ExtrasBuilder().setFlag(true).putParams(mapOf("a" to "1", "long" to long)).putParams(null).build()
        assertFalse(built!!.contains('\n'))
        val jo = decode(built)
        assertEquals("1", jo.getString("a"))
        assertEquals(long, jo.getString("long"))
    }
}

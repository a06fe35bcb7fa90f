/*
 * Compares Base64Encoder.encode with java.util.Base64 on inputs of zero to three characters, which
 * cover each padding case, and on non-ASCII text taken as UTF-8 bytes.
 */
package com.gardavio.android.armada.utility

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class Base64EncoderTest {
    @Test
    fun encodesLikeTheStandardAlphabetWithPadding() {
        for (text in listOf("", "M", "Ma", "Man", "héllo wörld/+?")) {
            assertEquals(Base64.getEncoder().encodeToString(text.toByteArray()), Base64Encoder.encode(text))
        }
    }
}

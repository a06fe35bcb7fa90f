/*
 * Checks that requireNonNull hands back a non-null argument unchanged and, for null, throws a
 * NullPointerException whose message is exactly the text passed in.
 */
package com.dorvitec.business.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class ObjectHelperTest {
    @Test
    fun requireNonNullPassesValuesAndRejectsNullWithItsMessage() {
        assertEquals("v", ObjectHelper.requireNonNull("v", "m"))
        try {
            ObjectHelper.requireNonNull(null as String?, "missing x")
            throw AssertionError("no NullPointerException")
        } catch (e: NullPointerException) {
            assertEquals("missing x", e.message)
        }
    }
}

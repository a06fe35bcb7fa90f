/*
 * Checks that a key AdFrequencyCap has not seen may show, that one recordShow counts 1, and that a
 * single show does not yet stop it.
 */
package com.gardavio.android.armada.utility

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdFrequencyCapTest {
    @Test
    fun freshKeyMayShowAndCountsItsShows() {
        val cap = AdFrequencyCap.getInstance(RuntimeEnvironment.getApplication())
        assertTrue(cap.canShow("space-1"))
        cap.recordShow("space-1")
        assertEquals(1, cap.getShowCount("space-1"))
        assertTrue(cap.canShow("space-1"))
    }
}

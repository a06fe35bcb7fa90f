/*
 * A null context must give an empty package list.
 */
package com.gardavio.android.armada.utility

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstalledAppsCollectorTest {
    @Test
    fun noContextListsNothing() {
        assertTrue(InstalledAppsCollector.listPackages(null).isEmpty())
    }
}

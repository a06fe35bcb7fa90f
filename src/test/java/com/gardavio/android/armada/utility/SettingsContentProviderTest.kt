package com.gardavio.android.armada.utility

import android.content.ContentValues
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The settings provider itself: SettingsResolver builds its URIs from hidden strings, so it does not
 * reach the provider here.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsContentProviderTest {
    @Test
    fun aBooleanPutIsReadBackAsAFlag() {
        val provider = Robolectric.setupContentProvider(SettingsContentProvider::class.java)
        val uri = Uri.parse("content://com.gold.miner.mania.armada.settings/settings/shown/boolean")
        provider.insert(uri, ContentValues().apply { put("shown", true) })
        provider.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(1, it.getInt(0))
        }
    }
}

/*
 * Round-trips an ArmadaInfo through a Parcel, rewinding to position 0 before reading it back. It
 * also checks that copy() gives an independent object: setting the original's code to 1 afterwards
 * leaves the copy at 404 with its text.
 */
package com.gardavio.android.armada.sdk

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArmadaInfoTest {
    @Test
    fun survivesAParcelAndCopiesApart() {
        val info = ArmadaInfo().apply { code = 404; text = "no fill" }
        val parcel = Parcel.obtain()
        info.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = ArmadaInfo.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(404, back.code)
        assertEquals("no fill", back.text)
        val copy = info.copy()
        info.code = 1
        assertEquals(404, copy.code)
        assertEquals("no fill", copy.text)
    }
}

/*
 * Holds one policy row and turns it into ContentValues keyed by the five column-name constants,
 * the form that PolicyProvider.insert takes.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.ContentValues

import com.gold.miner.mania.StringFog

class PolicyRecord (

        val key : String,
        val value : String,
        val count: Int,
        val label: String,
        val time : Long

) {

    companion object {

        @JvmField
        val COLUMN_KEY: String = StringFog.decrypt("0o5xEVE7au8+Ua5eMC9QRg\u003d\u003d")

        @JvmField
        val COLUMN_VALUE: String = StringFog.decrypt("9Qt+amhoV3OG+iRoKVraVg\u003d\u003d")

        @JvmField
        val COLUMN_COUNT : String = StringFog.decrypt("fPjOYeR8+STsHOE2JlsEeg\u003d\u003d")

        @JvmField
        val COLUMN_LABEL : String = StringFog.decrypt("CL3xsVKDZCeBPnM5nc4C1g\u003d\u003d")

        @JvmField
        val COLUMN_TIME = StringFog.decrypt("geCxkCEYasYcfeBcbT4i/A\u003d\u003d")
    }

    /**
     * Each property is put under its COLUMN_ constant. These names must match the table's columns
     * for an insert to store the row.
     */
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put(COLUMN_KEY, key)
        values.put(COLUMN_VALUE, value)
        values.put(COLUMN_COUNT, count)
        values.put(COLUMN_LABEL, label)
        values.put(COLUMN_TIME, time)
        return values
    }

}

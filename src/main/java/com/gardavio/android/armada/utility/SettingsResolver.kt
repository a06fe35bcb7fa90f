/*
 * Reads and writes typed values through the app's ContentResolver. Each value is addressed by a
 * URI that SettingsContentProvider.buildUri forms from the key and a per-type suffix. A getter
 * queries that URI, takes column 0 of the first row and closes the cursor; a setter inserts a
 * one-entry ContentValues that maps the key to the value. Because the suffix is part of the URI, a
 * value must be read with the same type it was written with. Failures are printed, then turned
 * into the caller's default on reads and into a no-op on writes.
 */
package com.gardavio.android.armada.utility

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.gold.miner.mania.StringFog

class SettingsResolver(private val context: Context) {

    companion object {
        /**
         * These suffixes select the typed URI. A value written with putInt must be read back with
         * getInt, not getLong, because the two use different suffixes.
         */
        val intSuffix: String = StringFog.decrypt("")
        val longSuffix: String = StringFog.decrypt("")
        val floatSuffix: String = StringFog.decrypt("")
        val booleanSuffix: String = StringFog.decrypt("")
        val stringSuffix: String = StringFog.decrypt("")

        /**
         * A null cursor or an empty cursor both yield defValue. apply closes the cursor once the
         * value has been taken and still returns that value.
         */
        private fun readString(cursor: Cursor?, defValue: String?): String? {
            return if (cursor == null) {
                defValue
            } else
                (if (cursor.moveToFirst()) cursor.getString(0) else defValue).apply {
                    cursor.close()
                }
        }

        /**
         * The boolean is read from an int column, and only a positive value counts as true. So 0
         * and negative values read as false.
         */
        private fun readBoolean(cursor: Cursor?, defValue: Boolean): Boolean {
            return if (cursor == null) {
                defValue
            } else
                (if (cursor.moveToFirst()) cursor.getInt(0) > 0 else defValue).apply {
                    cursor.close()
                }
        }

        private fun readInt(cursor: Cursor?, defValue: Int): Int {
            return if (cursor == null) {
                defValue
            } else
                (if (cursor.moveToFirst()) cursor.getInt(0) else defValue).apply {
                    cursor.close()
                }
        }

        private fun readLong(cursor: Cursor?, defValue: Long): Long {
            return if (cursor == null) {
                defValue
            } else
                (if (cursor.moveToFirst()) cursor.getLong(0) else defValue).apply {
                    cursor.close()
                }
        }

        private fun readFloat(cursor: Cursor?, defValue: Float): Float {
            return if (cursor == null) {
                defValue
            } else
                (if (cursor.moveToFirst()) cursor.getFloat(0) else defValue).apply {
                    cursor.close()
                }
        }
    }

    fun getString(key: String, defValue: String?): String? {
        return try {
            val uri = buildUri(key, stringSuffix)
            // query may return null; let passes that straight to readString, which maps it to
            // defValue.
            context.contentResolver.query(uri, null, null, null, null).let { cursor ->
                readString(cursor, defValue)
            }
        } catch (e: Exception) {
            // A provider or resolver exception is printed and the default is returned. The same
            // applies to every other getter here.
            e.printStackTrace()
            defValue
        }
    }

    fun getLong(key: String, defValue: Long): Long {
        return try {
            val uri = buildUri(key, longSuffix)
            context.contentResolver.query(uri, null, null, null, null).let { cursor ->
                readLong(cursor, defValue)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            defValue
        }
    }

    fun getFloat(key: String, defValue: Float): Float {
        return try {
            val uri = buildUri(key, floatSuffix)
            // Float values travel under their own suffix, so they cannot be read back with getInt
            // or getLong.
            context.contentResolver.query(uri, null, null, null, null)
                .let { cursor ->
                    readFloat(cursor, defValue)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            defValue
        }
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return try {
            val uri = buildUri(key, booleanSuffix)
            context.contentResolver.query(uri, null, null, null, null)
                .let { cursor ->
                    readBoolean(cursor, defValue)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            defValue
        }
    }

    fun getInt(key: String, defValue: Int): Int {
        return try {
            val uri = buildUri(key, intSuffix)
            context.contentResolver.query(uri, null, null, null, null)
                .let { cursor ->
                    readInt(cursor, defValue)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            defValue
        }
    }

    /**
     * The key is used both as the ContentValues column name and inside the URI; a null value is
     * put as a null entry.
     */
    fun putString(key: String, value: String?) {
        val values = ContentValues()
        values.put(key, value)
        try {
            val uri = buildUri(key, stringSuffix)
            // The insert result is ignored, so a write the provider declines without throwing goes
            // unnoticed. Exceptions are printed and swallowed.
            context.contentResolver.insert(uri, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putLong(key: String, value: Long) {
        val values = ContentValues()
        values.put(key, value)
        try {
            val uri = buildUri(key, longSuffix)
            context.contentResolver.insert(uri, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        val values = ContentValues()
        // The boolean goes into ContentValues as a Boolean, while readBoolean later takes column 0
        // with getInt.
        values.put(key, value)
        try {
            val uri = buildUri(key, booleanSuffix)
            context.contentResolver.insert(uri, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putInt(key: String, value: Int) {
        val values = ContentValues()
        values.put(key, value)
        try {
            val uri = buildUri(key, intSuffix)
            context.contentResolver.insert(uri, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun putFloat(key: String, value: Float) {
        val values = ContentValues()
        values.put(key, value)
        try {
            val uri = buildUri(key, floatSuffix)
            context.contentResolver.insert(uri, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The URI layout is defined in SettingsContentProvider, and this method passes the key and
     * suffix through unchanged.
     */
    private fun buildUri(key: String, suffix: String): Uri {
        return SettingsContentProvider.buildUri(key, suffix)
    }
}

/*
 * Exposes one SharedPreferences file through ContentProvider calls, so that a caller can read and
 * write typed values by URI. insert copies each ContentValues entry with the put method that
 * matches its runtime type and removes keys whose value is null. query takes the key and type name
 * from the URI path, which buildUri produces, and returns the stored value in a one-row
 * MatrixCursor. delete and update change nothing and report 0 rows.
 */
package com.gardavio.android.armada.sdk.priority

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.gold.miner.mania.StringFog

class PriorityContentProvider : ContentProvider() {

    override fun getType(uri: Uri): String? = StringFog.decrypt("") + AUTHORITY + StringFog.decrypt("")

    override fun insert(uri: Uri, values: ContentValues?): Uri? {

        // Without a context nothing is written, and the URI is still returned.
        val context = this.context ?: return uri

        val sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        values?.let {
            for (entity in it.valueSet()) {
                val key = entity.key
                val value = entity.value
                if (ArmadaManager.sDebugMode) {
                    AppLog.logDebug(LOG_TAG, StringFog.decrypt("") +
                            (value ?: StringFog.decrypt("")))
                }
                // Values of any other type, such as Double or byte arrays, match no branch and are
                // ignored without a message.
                if (value == null) {
                    editor.remove(key)
                } else if (value is String) {
                    editor.putString(key, value)
                } else if (value is Boolean) {
                    editor.putBoolean(key, value)
                } else if (value is Long) {
                    editor.putLong(key, value)
                } else if (value is Int) {
                    editor.putInt(key, value)
                } else if (value is Float) {
                    editor.putFloat(key, value)
                }
            }
        }

        // apply commits the edits in memory at once and writes them to disk in the background.
        editor.apply()
        return uri
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {

        val context = this.context ?: return null

        // The URI must have at least three path segments. The key and type follow BASE_PATH when
        // BASE_PATH is a single segment, as buildUri appends them.
        val key = uri.pathSegments[1]
        val type = uri.pathSegments[2]
        val sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The cursor always has one row, with a single column named after the key.
        val cursor = MatrixCursor(arrayOf(key))

        val column = cursor.newRow()

        var value: Any? = null


        if (STRING_TYPE == type) {
            value = sp.getString(key, null)
        } else if (BOOLEAN_TYPE == type) {
            // Booleans are returned as 1 or 0, so the caller reads them with getInt.
            value = if (sp.getBoolean(key, false)) 1 else 0
        } else if (LONG_TYPE == type) {
            value = sp.getLong(key, 0)
        } else if (INT_TYPE == type) {
            value = sp.getInt(key, 0)
        } else if (FLOAT_TYPE == type) {
            value = sp.getFloat(key, 0f)
        }
        // value stays null for a missing string or an unknown type, which leaves the row's cell
        // empty. Missing numeric or boolean keys return their default of 0 or false instead, which
        // cannot be told apart from a stored zero.
        if (value != null) {

            column.add(value)
            if (ArmadaManager.sDebugMode) {
                AppLog.logDebug(LOG_TAG, StringFog.decrypt("") + value)
            }
        }

        return cursor
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun onCreate(): Boolean = true

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    companion object {

        /**
         * These type names are what query compares the last path segment against, so callers pass
         * one of them to buildUri.
         */
        var INT_TYPE: String? = StringFog.decrypt("")
            private set

        var LONG_TYPE: String? = StringFog.decrypt("")
            private set

        var FLOAT_TYPE: String? = StringFog.decrypt("")
            private set

        var BOOLEAN_TYPE: String? = StringFog.decrypt("")
            private set

        var STRING_TYPE: String? = StringFog.decrypt("")
            private set

        private var PREFS_NAME: String? = StringFog.decrypt("")

        private var AUTHORITY: String? = StringFog.decrypt("")

        private var BASE_PATH: String? = StringFog.decrypt("")

        private val LOG_TAG = PriorityContentProvider::class.java.simpleName

        fun buildUri(pkg: String, key: String, type: String): Uri {
            // The authority is the package name joined to AUTHORITY, so each package addresses its
            // own provider.
            return Uri.parse(StringFog.decrypt("") + pkg + "." + AUTHORITY + "/" + BASE_PATH).buildUpon().appendPath(key).appendPath(type).build()
        }
    }
}

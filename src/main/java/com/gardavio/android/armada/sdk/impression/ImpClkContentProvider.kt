/*
 * A ContentProvider over four SQLite tables. Each query, insert, update or delete maps the URI's
 * first path segment to a table name. A segment outside the four known names makes the call return
 * null or 0 without touching the database. SQLite errors are printed and give the same null or 0
 * result. The companion builds the content URIs from the package name, so each app gets its own
 * authority.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

/**
 * Keeps the impression, click and event times of [ImpressionFrequencyLimiter] in SQLite, one table
 * per kind, so that they outlive the process. The authority is "<package>.armada.impclk";
 * the path names the table.
 */
class ImpClkContentProvider : ContentProvider() {

    /**
     * Set in onCreate. The ?. calls below yield null or 0 while it is unset.
     */
    private var dbHelper: DbHelper? = null

    override fun onCreate(): Boolean {
        // Creating the helper does not open the file; SQLiteOpenHelper opens it on the first
        // readableDatabase or writableDatabase access.
        dbHelper = DbHelper(context!!)
        return true
    }

    private fun tableOf(uri: Uri): String? =
        uri.pathSegments.firstOrNull()?.takeIf { it in TABLES }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? {
        val table = tableOf(uri) ?: return null
        return try {
            val builder = SQLiteQueryBuilder()
            // Only a name from TABLES reaches the SQL as the table; selection and its arguments
            // pass through unchanged, with no grouping.
            builder.tables = table
            builder.query(dbHelper?.readableDatabase, projection, selection, selectionArgs, null, null, sortOrder)
        } catch (e: SQLiteException) {
            e.printStackTrace()
            null
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val table = tableOf(uri) ?: return null
        return try {
            // SQLiteDatabase.insert returns -1 on failure, and a missing helper also gives -1. A
            // new row id of 12 yields .../impression/12.
            val id = dbHelper?.writableDatabase?.insert(table, null, values) ?: -1L
            if (id < 0) null else ContentUris.withAppendedId(uri, id)
        } catch (e: SQLiteException) {
            e.printStackTrace()
            null
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val table = tableOf(uri) ?: return 0
        return try {
            // Returns the number of rows removed; a null selection removes every row of the table.
            dbHelper?.writableDatabase?.delete(table, selection, selectionArgs) ?: 0
        } catch (e: SQLiteException) {
            e.printStackTrace()
            0
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val table = tableOf(uri) ?: return 0
        return try {
            // Returns the number of rows changed, or 0 when the table is unknown or the helper is
            // missing.
            dbHelper?.writableDatabase?.update(table, values, selection, selectionArgs) ?: 0
        } catch (e: SQLiteException) {
            e.printStackTrace()
            0
        }
    }

    override fun getType(uri: Uri): String? = null

    /**
     * The schema version is 1 and onUpgrade does nothing, so onCreate's statements alone define
     * the tables.
     */
    private class DbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // The impression and click tables hold placement, channel, variant and time.
            for (table in arrayOf(TABLE_IMPRESSION, TABLE_CLICK)) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "$COLUMN_PLACEMENT TEXT, $COLUMN_CHANNEL TEXT, $COLUMN_VARIANT TEXT, $COLUMN_TIME INTEGER)"
                )
            }
            // The two event tables hold user instead of variant, with channel listed before
            // placement.
            for (table in arrayOf(TABLE_EVENT, TABLE_OTHER_EVENT)) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "$COLUMN_CHANNEL TEXT, $COLUMN_PLACEMENT TEXT, $COLUMN_USER TEXT, $COLUMN_TIME INTEGER)"
                )
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        const val AUTHORITY_SUFFIX = ".armada.impclk"
        const val DATABASE_NAME = "armada_impclk.db"

        const val TABLE_IMPRESSION = "impression"
        const val TABLE_CLICK = "click"
        const val TABLE_EVENT = "event"
        const val TABLE_OTHER_EVENT = "other_event"
        /**
         * This is the allow-list that tableOf checks against.
         */
        private val TABLES = setOf(TABLE_IMPRESSION, TABLE_CLICK, TABLE_EVENT, TABLE_OTHER_EVENT)

        const val COLUMN_PLACEMENT = "placement"
        const val COLUMN_CHANNEL = "channel"
        const val COLUMN_VARIANT = "variant"
        const val COLUMN_USER = "user"
        const val COLUMN_TIME = "time"

        @JvmStatic
        fun authority(context: Context): String = context.packageName + AUTHORITY_SUFFIX

        private fun uri(context: Context, table: String): Uri =
            Uri.parse("content://" + authority(context) + "/" + table)

        @JvmStatic
        fun impressionUri(context: Context): Uri = uri(context, TABLE_IMPRESSION)

        @JvmStatic
        fun clickUri(context: Context): Uri = uri(context, TABLE_CLICK)

        @JvmStatic
        fun eventUri(context: Context): Uri = uri(context, TABLE_EVENT)

        @JvmStatic
        fun otherEventUri(context: Context): Uri = uri(context, TABLE_OTHER_EVENT)
    }
}

/*
 * Serves the cache table named by ContentCacheStore.tableName through a ContentProvider backed by
 * a DatabaseHelper that onCreate builds. Each query, insert, delete and update call is
 * synchronized on the provider. The database is opened through helpers that return null on open or
 * disk errors. SQLite failures become a null cursor, a zero count or an id of -1 instead of
 * exceptions. The uri argument is never used to choose a table, and getType always returns null.
 */
package com.gardavio.android.armada.cache

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

import com.gold.miner.mania.StringFog

class CachedImageContentProvider : ContentProvider() {

    companion object {

        private val AUTHORITY_SUFFIX: String = StringFog.decrypt("")
        private val CONTENT_PATH: String = StringFog.decrypt("")

        /**
         * The address includes the app's package name, so each app that carries this provider gets
         * its own URI.
         */
        fun getContentUri(context: Context): Uri {
            val contentUri =
                Uri.parse(StringFog.decrypt("") + context.packageName + StringFog.decrypt("") + AUTHORITY_SUFFIX + StringFog.decrypt("") + CONTENT_PATH)
            return contentUri
        }
    }

    private var dbHelper: DatabaseHelper? = null

    private fun getReadableDatabase(): SQLiteDatabase? {
        try {
            return dbHelper?.readableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
        } catch (e: SQLiteDiskIOException) {
            e.printStackTrace()
        }

        return null
    }

    private fun getWritableDatabase(): SQLiteDatabase? {
        try {
            return dbHelper?.writableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
        } catch (e: SQLiteDiskIOException) {
            e.printStackTrace()
        }

        return null
    }

    override fun onCreate(): Boolean {
        dbHelper = DatabaseHelper(context!!)
        return true
    }

    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        // A missing helper or a database that fails to open yields a null cursor rather than an
        // error.
        val db = getReadableDatabase() ?: return null
        val queryBuilder = SQLiteQueryBuilder()
        queryBuilder.tables = ContentCacheStore.tableName
        val cursor: Cursor
        try {
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder)
        } catch (e: SQLiteException) {
            return null
        }

        return cursor
    }

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val db = getWritableDatabase()
        var id = -1L
        if (db != null) {
            try {
                id = db.insert(ContentCacheStore.tableName, null, values)
            } catch (ignored: SQLiteException) {}

        }

        // The URI holds CONTENT_PATH and the new row id, which is -1 when the database could not
        // be opened or the insert failed.
        return Uri.parse("$CONTENT_PATH/$id")
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val db = getWritableDatabase() ?: return 0

        var count: Int
        try {
            count = db.delete(ContentCacheStore.tableName, selection, selectionArgs)
        } catch (e: SQLiteException) {
            count = 0
        }

        return count
    }

    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val db = getWritableDatabase() ?: return 0

        var count: Int
        try {
            count = db.update(ContentCacheStore.tableName, values, selection, selectionArgs)
        } catch (e: SQLiteException) {
            count = 0
        }

        return count
    }

    override fun getType(uri: Uri): String? {
        return null
    }

}

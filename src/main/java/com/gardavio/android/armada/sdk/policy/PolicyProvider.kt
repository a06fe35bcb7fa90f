/*
 * Exposes the tables of PolicyDbHelper through a ContentProvider, where the URI path picks the
 * table by matching a PolicyEvent's policyPath. Each of insert, query, update and delete opens the
 * database through openReadableDatabase or openWritableDatabase and resolves the table with
 * resolveTable. It touches the database only when both are non-null. Caught SQLite failures are
 * printed and reported to ArmadaManager.sDataCollect, when that is set, as a map of exception
 * class name and message. The caller then gets a neutral result instead: null, 0, or a URI ending
 * in -1.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

import com.gold.miner.mania.StringFog

class PolicyProvider : ContentProvider() {

    /**
     * Null until onCreate runs. While it is null, both open helpers return null, so every
     * operation skips the database and returns its neutral result.
     */
    private var dbHelper: PolicyDbHelper? = null

    companion object {
        @JvmField
        val AUTHORITY : String = StringFog.decrypt("njdRKqtKL7xuNQPyLPXhqQ\u003d\u003d");
    }

    /**
     * Returns null after reporting a can't-open or disk I/O failure. Other exceptions from opening
     * are not caught here and reach the caller of the provider method.
     */
    private fun openReadableDatabase(): SQLiteDatabase? {
        try {
            val database = dbHelper?.readableDatabase
            return database
        } catch (e : SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
            val params = hashMapOf<String, String>(
                StringFog.decrypt("gYUAFYmbnd6T7m5F70LLow\u003d\u003d") to e.javaClass.simpleName,
                StringFog.decrypt("PAM+jenzPxxxM7yH4txOBA\u003d\u003d") to (e.message ?: "")
            )
            // Both catch branches send the same two keys, with a missing message sent as an empty
            // string. The event name used here is the same one query uses for its failures.
            com.gardavio.android.armada.sdk.ArmadaManager.sDataCollect?.recordData(StringFog.decrypt("MD4rFv7SbbJu/P8cMjxpwXG4o52g2PHg"), params)
        } catch (e : SQLiteDiskIOException) {
            e.printStackTrace()
            val params = hashMapOf<String, String>(
                StringFog.decrypt("gYUAFYmbnd6T7m5F70LLow\u003d\u003d") to e.javaClass.simpleName,
                StringFog.decrypt("PAM+jenzPxxxM7yH4txOBA\u003d\u003d") to (e.message ?: "")
            )
            com.gardavio.android.armada.sdk.ArmadaManager.sDataCollect?.recordData(StringFog.decrypt("MD4rFv7SbbJu/P8cMjxpwUiq+G8KmwPOR0CIgVdiS9uVbjUD8iz14as\u003d"),params)
        }
        return null
    }

    /**
     * Same failure handling as openReadableDatabase, but it asks for a writable database, which
     * insert, update and delete use.
     */
    private fun openWritableDatabase(): SQLiteDatabase? {
        try {
            val database = dbHelper?.writableDatabase
            return database
        } catch (e : SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
            val params = hashMapOf<String, String>(
                StringFog.decrypt("gYUAFYmbnd6T7m5F70LLow\u003d\u003d") to e.javaClass.simpleName,
                StringFog.decrypt("PAM+jenzPxxxM7yH4txOBA\u003d\u003d") to (e.message ?: "")
            )
            com.gardavio.android.armada.sdk.ArmadaManager.sDataCollect?.recordData(StringFog.decrypt("MD4rFv7SbbJu/P8cMjxpwXG4o52g2PHg"), params)
        } catch (e : SQLiteDiskIOException) {
            e.printStackTrace()
            val params = hashMapOf<String, String>(
                StringFog.decrypt("gYUAFYmbnd6T7m5F70LLow\u003d\u003d") to e.javaClass.simpleName,
                StringFog.decrypt("PAM+jenzPxxxM7yH4txOBA\u003d\u003d") to (e.message ?: "")
            )
            com.gardavio.android.armada.sdk.ArmadaManager.sDataCollect?.recordData(StringFog.decrypt("MD4rFv7SbbJu/P8cMjxpwUiq+G8KmwPOR0CIgVdiS9uVbjUD8iz14as\u003d"),params)
        }
        return null
    }

    // Maps a URI path to the table of the PolicyEvent with that path
    private fun resolveTable(path: String?): String? {
        // Linear scan in declaration order where the first match wins, so events sharing a
        // policyPath always resolve to the earlier one. A path matching no event gives null, and
        // the callers then leave the database alone.
        for (key in PolicyEvent.values()) {
            if (key.policyPath == path) return key.tableName
        }
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val path = uri.path
        val db = openWritableDatabase()
        // Stays -1 when the table is unknown, the database is unavailable or the insert threw;
        // SQLiteDatabase.insert also returns -1 on its own errors.
        var rowId = -1L
        val table = resolveTable(path)
        if (table != null && db != null) {
            try {
                rowId = db.insert(table, null, values)
            } catch(e: SQLException) {
                e.printStackTrace()
                val params = hashMapOf<String, String>(
                    StringFog.decrypt("gYUAFYmbnd6T7m5F70LLow\u003d\u003d") to e.javaClass.simpleName,
                    StringFog.decrypt("PAM+jenzPxxxM7yH4txOBA\u003d\u003d") to (e.message ?: "")
                )
                com.gardavio.android.armada.sdk.ArmadaManager.sDataCollect?.recordData(StringFog.decrypt("MD4rFv7SbbJu/P8cMjxpwUiq+G8KmwPOR0CIgVdiS9uVbjUD8iz14as\u003d"),params)
            }
        }
        // Built from the path alone, so it carries no scheme or authority. For example, path /x
        // with row 7 gives /x/7, and a failed insert gives /x/-1.
        return Uri.parse("$path/$rowId")
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val path = uri.path
        val db = openReadableDatabase()

        var cursor: Cursor? = null

        // The builder only supplies the table; the group-by and having clauses are passed as null.
        val builder = SQLiteQueryBuilder()
        val table = resolveTable(path)
        if (table != null && db != null) {
            try {
                builder.tables = table
                // The caller owns the returned cursor and must close it. A handled failure leaves
                // the cursor null, which is what gets returned.
                cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder)
            } catch (e: SQLiteException) {
                val params = hashMapOf<String, String>(
                    StringFog.decrypt("gYUAFYmbnd6T7m5F70LLow\u003d\u003d") to e.javaClass.simpleName,
                    StringFog.decrypt("PAM+jenzPxxxM7yH4txOBA\u003d\u003d") to (e.message ?: "")
                )
                com.gardavio.android.armada.sdk.ArmadaManager.sDataCollect?.recordData(StringFog.decrypt("MD4rFv7SbbJu/P8cMjxpwXG4o52g2PHg"), params)
            }
        }
        return cursor
    }

    override fun onCreate(): Boolean {
        // No database is opened here; the open helpers open it on each call. The context is
        // non-null once the provider is attached, which is when onCreate runs.
        dbHelper = PolicyDbHelper(context!!)
        return true
    }

    /**
     * No MIME type is reported for any URI.
     */
    override fun getType(uri: Uri): String? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val path = uri.path
        var result: Int

        val db = openWritableDatabase()
        val table = resolveTable(path)
        if (table != null && db != null) {
            try {
                // Returns the number of rows changed. The result is 0 for an unknown table, an
                // unavailable database or a caught SQLException.
                result = db.update(table, values, selection, selectionArgs)
            } catch (e: SQLException) {
                e.printStackTrace()
                val params = hashMapOf<String, String>(
                    StringFog.decrypt("gYUAFYmbnd6T7m5F70LLow\u003d\u003d") to e.javaClass.simpleName,
                    StringFog.decrypt("PAM+jenzPxxxM7yH4txOBA\u003d\u003d") to (e.message ?: "")
                )
                com.gardavio.android.armada.sdk.ArmadaManager.sDataCollect?.recordData(StringFog.decrypt("MD4rFv7SbbJu/P8cMjxpwUiq+G8KmwPOR0CIgVdiS9uVbjUD8iz14as\u003d"),params)
                result = 0
            }
        } else {
            result = 0
        }
        return result
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val path = uri.path
        var result: Int

        val db = openWritableDatabase()
        val table = resolveTable(path)
        if (table != null && db != null) {
            try {
                // A null selection deletes every row of the table. The result is the count of
                // deleted rows, or 0 in the same failure cases as update.
                result = db.delete(table, selection, selectionArgs)
            } catch (e: SQLException) {
                e.printStackTrace()
                val params = hashMapOf<String, String>(
                    StringFog.decrypt("gYUAFYmbnd6T7m5F70LLow\u003d\u003d") to e.javaClass.simpleName,
                    StringFog.decrypt("PAM+jenzPxxxM7yH4txOBA\u003d\u003d") to (e.message ?: "")
                )
                com.gardavio.android.armada.sdk.ArmadaManager.sDataCollect?.recordData(StringFog.decrypt("MD4rFv7SbbJu/P8cMjxpwUiq+G8KmwPOR0CIgVdiS9uVbjUD8iz14as\u003d"),params)
                result = 0
            }
        } else {
            result = 0
        }
        return result
    }

}

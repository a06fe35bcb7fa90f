/*
 * Stores ImpressionRecord objects in a local SQLite table and reads them back. A single shared
 * instance is created lazily in the companion object and opens the database through the inner
 * DatabaseHelper. If opening fails, the database field stays null, and every other operation then
 * returns early or returns an empty list. SaveTask and DeleteTask run on
 * DeviceInfoUtils.singleThreadExecutor, while loadAll and clear run on the caller's thread.
 * toContentValues is the one column mapping SaveTask uses for both inserts and updates, and
 * loadAll reads the same columns back by name.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.os.AsyncTask
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gold.miner.mania.StringFog

class ImpressionStore {
    /**
     * Null until open succeeds. Every other method checks it first, so a failed open leaves the
     * store inert instead of throwing.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Version 2 is passed to the helper, so an existing file at a lower version goes through
     * onUpgrade, and a missing one through onCreate. Only SQLiteCantOpenDatabaseException is
     * caught here. Other exceptions reach the caller, which the companion's lazy block catches.
     */
    fun open(context: Context) {
        val helper = DatabaseHelper(context, databaseName, null, 2)
        try {
            database = helper.writableDatabase
        } catch (e: SQLiteCantOpenDatabaseException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns at once and does the write later on the executor thread. For a new record,
     * primaryState is assigned only when the task runs, so a caller reading it right after save
     * can still see -1.
     */
    fun save(record: ImpressionRecord) {
        SaveTask().executeOnExecutor(
                DeviceInfoUtils.singleThreadExecutor,
                record
        )
    }

    /**
     * Asynchronous like save. The row is matched by the record's primaryState as it stands when
     * the task runs, not when delete is called.
     */
    fun delete(record: ImpressionRecord) {
        DeleteTask().executeOnExecutor(
                DeviceInfoUtils.singleThreadExecutor,
                record
        )
    }

    /**
     * Runs the query synchronously on the caller's thread. Each column is looked up by name and
     * copied only when its index is not -1, so a missing column leaves that field at the
     * ImpressionRecord default.
     */
    fun loadAll(): List<ImpressionRecord> {
        if (database == null) {
            return ArrayList()
        }

        var cursor: Cursor? = null
        // Records read before a failure are still returned
        val records = ArrayList<ImpressionRecord>()
        try {
            cursor = database!!.rawQuery(StringFog.decrypt(""), null)
            while (cursor.moveToNext()) {
                val record = ImpressionRecord()
                var idx: Int

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.primaryState = cursor.getInt(idx)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.clickState = cursor.getInt(idx)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.closeState = cursor.getInt(idx)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.viewState = cursor.getInt(idx)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    // Booleans come back as integers: 0 gives false, and any other value, such as
                    // 1, gives true.
                    record.hasExposure = cursor.getInt(idx) != 0
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.hasClick = cursor.getInt(idx) != 0
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.hasClose = cursor.getInt(idx) != 0
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.hasFill = cursor.getInt(idx) != 0
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.exposureTime = cursor.getLong(idx)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.createdTime = cursor.getLong(idx)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.clickTime = cursor.getLong(idx)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.clickCount = cursor.getInt(idx)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.searchId = cursor.getString(idx)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.sourceId = cursor.getInt(idx)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.sspId = cursor.getInt(idx)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.placementId = cursor.getString(idx)
                }

                // Each timer is stored as two columns, a total duration and a count. The
                // StateTimer is rebuilt only when both columns exist; otherwise the record keeps
                // its default timer.
                var totalDurationIdx = cursor.getColumnIndex(StringFog.decrypt(""))
                var countIdx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (countIdx != -1 && totalDurationIdx != -1) {
                    val duration = cursor.getLong(totalDurationIdx)
                    val count = cursor.getInt(countIdx)
                    record.exposureTimer = ImpressionRecord.StateTimer(duration, count)
                }

                totalDurationIdx = cursor.getColumnIndex(StringFog.decrypt(""))
                countIdx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (countIdx != -1 && totalDurationIdx != -1) {
                    val duration = cursor.getLong(totalDurationIdx)
                    val count = cursor.getInt(countIdx)
                    record.closeTimer = ImpressionRecord.StateTimer(duration, count)
                }

                totalDurationIdx = cursor.getColumnIndex(StringFog.decrypt(""))
                countIdx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (countIdx != -1 && totalDurationIdx != -1) {
                    val duration = cursor.getLong(totalDurationIdx)
                    val count = cursor.getInt(countIdx)
                    record.fillTimer = ImpressionRecord.StateTimer(duration, count)
                }

                totalDurationIdx = cursor.getColumnIndex(StringFog.decrypt(""))
                countIdx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (countIdx != -1 && totalDurationIdx != -1) {
                    val duration = cursor.getLong(totalDurationIdx)
                    val count = cursor.getInt(countIdx)
                    record.clickTimer = ImpressionRecord.StateTimer(duration, count)
                }

                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.adType = cursor.getString(idx)
                }
                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                        record.resultCode = cursor.getInt(idx)
                }
                idx = cursor.getColumnIndex(StringFog.decrypt(""))
                if (idx != -1) {
                    record.requestTime = cursor.getLong(idx)
                }

                // Rows are added one by one, so a row that throws partway through is not added,
                // but earlier rows are kept.
                records.add(record)
            }

            // The success path returns here, and the finally block still closes the cursor first.
            return records
        } catch (e: SQLiteException) {
            // The exception is printed and swallowed, and control falls through to the return
            // below with whatever rows were read.
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        return records
    }

    /**
     * Runs one statement synchronously, bypassing the executor, so it can interleave with pending
     * save or delete tasks. Failures are only printed, so the caller cannot tell whether it
     * worked.
     */
    fun clear() {
        if (database == null) {
            return
        }

        val sql = StringFog.decrypt("")
        try {
            database?.execSQL(sql)
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
    }

    /**
     * primaryState is never put here, so an insert lets SQLite assign the row id and an update
     * never rewrites the key. Each timer adds two columns, duration then count, which loadAll
     * reads back as a pair.
     */
    private fun toContentValues(record: ImpressionRecord): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(StringFog.decrypt(""), record.clickState)
        contentValues.put(StringFog.decrypt(""), record.closeState)
        contentValues.put(StringFog.decrypt(""), record.viewState)
        contentValues.put(StringFog.decrypt(""), record.hasExposure)
        contentValues.put(StringFog.decrypt(""), record.hasClick)
        contentValues.put(StringFog.decrypt(""), record.hasClose)
        contentValues.put(StringFog.decrypt(""), record.hasFill)
        contentValues.put(StringFog.decrypt(""), record.exposureTime)
        contentValues.put(StringFog.decrypt(""), record.createdTime)
        contentValues.put(StringFog.decrypt(""), record.clickTime)
        contentValues.put(StringFog.decrypt(""), record.clickCount)
        contentValues.put(StringFog.decrypt(""), record.searchId)
        contentValues.put(StringFog.decrypt(""), record.sourceId)
        contentValues.put(StringFog.decrypt(""), record.sspId)
        contentValues.put(StringFog.decrypt(""), record.placementId)
        contentValues.put(StringFog.decrypt(""), record.exposureTimer.getTotalDuration())
        contentValues.put(StringFog.decrypt(""), record.exposureTimer.getCount())
        contentValues.put(StringFog.decrypt(""), record.closeTimer.getTotalDuration())
        contentValues.put(StringFog.decrypt(""), record.closeTimer.getCount())
        contentValues.put(StringFog.decrypt(""), record.fillTimer.getTotalDuration())
        contentValues.put(StringFog.decrypt(""), record.fillTimer.getCount())
        contentValues.put(StringFog.decrypt(""), record.clickTimer.getTotalDuration())
        contentValues.put(StringFog.decrypt(""), record.clickTimer.getCount())
        contentValues.put(StringFog.decrypt(""), record.adType)
        contentValues.put(StringFog.decrypt(""), record.resultCode)
        contentValues.put(StringFog.decrypt(""), record.requestTime)
        return contentValues
    }

    /**
     * Wraps SQLiteOpenHelper. open uses only the four-argument constructor.
     */
    inner class DatabaseHelper : SQLiteOpenHelper {
        constructor(
                context: Context?,
                name: String?,
                factory: SQLiteDatabase.CursorFactory?,
                version: Int
        ) : super(context, name, factory, version)

        constructor(
                context: Context?,
                name: String?,
                factory: SQLiteDatabase.CursorFactory?,
                version: Int,
                errorHandler: DatabaseErrorHandler?
        ) : super(context, name, factory, version, errorHandler)

        /**
         * Runs on first creation of the database file, using the statement from
         * ImpressionConstants.getCachedValue.
         */
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(ImpressionConstants.getCachedValue())
        }

        /**
         * Runs the same two statements for any version change, whatever oldVersion and newVersion
         * are: first one from StringFog.decrypt, then the same statement onCreate runs.
         */
        override fun onUpgrade(
                db: SQLiteDatabase,
                oldVersion: Int,
                newVersion: Int
        ) {
            db.execSQL(StringFog.decrypt(""))
            db.execSQL(ImpressionConstants.getCachedValue())
        }
    }

    /**
     * Inserts or updates a single record (params[0]) on the executor thread and returns nothing.
     * Results show only through the record's primaryState.
     */
    inner class SaveTask : AsyncTask<ImpressionRecord, Any?, Any?>() {
        override fun doInBackground(vararg params: ImpressionRecord): Any? {
            val record = params[0]
            if (database == null) {
                return null
            }

            // -1 marks a record never stored. For example, an insert returning row id 42 sets
            // primaryState to 42, and every later save of that record takes the update branch for
            // row 42.
            if (record.primaryState == -1) { // new record
                var id: Long = -1
                try {
                    // insert returns -1 on failure, and an exception also leaves id at -1.
                    // primaryState then stays -1, so the next save tries an insert again. The Long
                    // row id is narrowed with toInt.
                    id = database?.insert(StringFog.decrypt(""), null, toContentValues(record)) ?: -1
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                }
                record.primaryState = id.toInt()
            } else { // update
                try {
                    // The record's key is bound as a string argument, so primaryState 42 is passed
                    // as "42". If no row matches, update changes nothing and no error is raised.
                    database?.update(StringFog.decrypt(""), toContentValues(record),
                            StringFog.decrypt(""), arrayOf(record.primaryState.toString()))
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                }
            }

            return null
        }
    }

    /**
     * Removes the row keyed by the record's primaryState. Failures are printed and swallowed, as
     * in SaveTask.
     */
    inner class DeleteTask : AsyncTask<ImpressionRecord, Any?, Any?>() {
        override fun doInBackground(vararg params: ImpressionRecord): Any? {
            val record = params[0]
            if (database == null) {
                return null
            }

            try {
                database?.delete(
                        StringFog.decrypt(""),
                        StringFog.decrypt(""),
                        arrayOf(record.primaryState.toString())
                )
            } catch (e: SQLiteException) {
                e.printStackTrace()
            }

            return null
        }
    }

    companion object {
        /**
         * SYNCHRONIZED ensures only one ImpressionStore is built even when threads race on first
         * access. If ArmadaManager.sHostContext is null at that moment, the block does not call
         * open, and the instance is returned without a database.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Opened with the host context on first use (its CREATE statement is a hidden string: a failure leaves it closed).
            ImpressionStore().apply { ArmadaManager.sHostContext?.let { try { open(it) } catch (e: Exception) { e.printStackTrace() } } }
        }
        /**
         * Each access after the first returns the same instance, whether or not its open
         * succeeded.
         */
        val instance by instanceLazy

        /**
         * Computed once when the companion is initialised and passed to DatabaseHelper in open, so
         * every open call targets the same file.
         */
        private val databaseName = StringFog.decrypt("")
    }

}

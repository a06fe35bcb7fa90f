/*
 * Creates the local SQLite database that stores policy event records, with one table for each
 * PolicyEvent kind: Request, Fill, NoFill, Impression, Click and FastClick. SQLiteOpenHelper runs
 * onCreate only when the database file does not exist yet. Each statement is built by joining the
 * event's tableName with fixed fragments around it.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.gold.miner.mania.StringFog

class PolicyDbHelper(context: Context) : SQLiteOpenHelper(
        context,
        StringFog.decrypt(""),
        null,
        DATABASE_VERSION) {

    override fun onCreate(database: SQLiteDatabase?) {

        // Each execSQL is skipped when database is null. The six statements differ only in the
        // PolicyEvent whose tableName sits between the same kinds of fragments.
        database?.execSQL(StringFog.decrypt("") +
                PolicyEvent.Request.tableName + StringFog.decrypt("") +
                StringFog.decrypt("") +
                StringFog.decrypt(""))

        database?.execSQL(StringFog.decrypt("") +
                PolicyEvent.Fill.tableName + StringFog.decrypt("") +
                StringFog.decrypt("") +
                StringFog.decrypt(""))

        database?.execSQL(StringFog.decrypt("") +
                PolicyEvent.NoFill.tableName + StringFog.decrypt("") +
                StringFog.decrypt("") +
                StringFog.decrypt(""))

        database?.execSQL(StringFog.decrypt("") +
                PolicyEvent.Impression.tableName + StringFog.decrypt("") +
                StringFog.decrypt("") +
                StringFog.decrypt(""))

        database?.execSQL(StringFog.decrypt("") +
                PolicyEvent.Click.tableName + StringFog.decrypt("") +
                StringFog.decrypt("") +
                StringFog.decrypt(""))

        database?.execSQL(StringFog.decrypt("") +
                PolicyEvent.FastClick.tableName + StringFog.decrypt("") +
                StringFog.decrypt("") +
                StringFog.decrypt(""))
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        /**
         * SQLiteOpenHelper compares this value with the version stored in an existing database
         * file, and raising it makes it call onUpgrade for that file.
         */
        private const val DATABASE_VERSION = 1
    }
}

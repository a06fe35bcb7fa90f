/*
 * Creates a version 1 SQLite database by running the statement cached in ImpressionConstants; on
 * upgrade it runs one other statement first and then that same create statement.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.gold.miner.mania.StringFog

class ImpressionDbHelper(context: Context) :
        SQLiteOpenHelper(context, StringFog.decrypt(""), null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(ImpressionConstants.getCachedValue())
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(StringFog.decrypt(""))
        db.execSQL(ImpressionConstants.getCachedValue())
    }
}

/*
 * Creates the single table behind ContentCacheStore's provider from one SQL statement that joins
 * the shared table and column names from ContentCacheStore's companion, at schema version 1.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.gold.miner.mania.StringFog

internal class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, ContentCacheStore.databaseName, null, 1) {

    override fun onCreate(database: SQLiteDatabase) {
        database.execSQL(StringFog.decrypt("") + ContentCacheStore.tableName + StringFog.decrypt("") + ContentCacheStore.keyColumn
                + StringFog.decrypt("") + ContentCacheStore.pathColumn + StringFog.decrypt("") + ContentCacheStore.timeColumn
                + StringFog.decrypt(""))
    }

    /**
     * Empty, so raising the version keeps the existing table and its rows unchanged.
     */
    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}

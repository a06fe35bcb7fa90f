/*
 * Reads and writes seven per-package settings, three strings and four longs, by sending queries
 * and inserts to a content provider through the host context's resolver. Each value is addressed
 * by a URI built from the package name, the setting key and a string or long type tag, and is read
 * back from column 0 of the first row returned. The no-argument accessors use the host package
 * name, while the overloads that take a package name can reach another package's values. Failures
 * never propagate: reads fall back to an empty string or 0, and writes are dropped silently.
 */
package com.gardavio.android.armada.sdk.priority

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import com.gardavio.android.armada.sdk.ArmadaManager
import com.gold.miner.mania.StringFog

import kotlin.jvm.JvmStatic

/**
 * Stores priority values per package through [PriorityContentProvider].
 */
object PriorityStorage {
    /**
     * Each key is passed to buildUri and also used as the ContentValues column name on write, so a
     * read and a write of the same setting must use the same key.
     */
    private var primaryStringKey = StringFog.decrypt("")
    private var secondaryStringKey = StringFog.decrypt("")
    private var primaryLongKey = StringFog.decrypt("")
    private var tertiaryStringKey = StringFog.decrypt("")
    private var tertiaryLongKey = StringFog.decrypt("")
    private var secondaryLongKey = StringFog.decrypt("")
    private var thirdLongKey = StringFog.decrypt("")

    init {
        primaryStringKey = StringFog.decrypt("")
        secondaryStringKey = StringFog.decrypt("")
        primaryLongKey = StringFog.decrypt("")
        tertiaryStringKey = StringFog.decrypt("")
        tertiaryLongKey = StringFog.decrypt("")
        secondaryLongKey = StringFog.decrypt("")
        thirdLongKey = StringFog.decrypt("")
    }

    // Host package name, or a fallback when no host context is set
    private val sPackageName: String
        get() {
            val context = ArmadaManager.sHostContext
            // When the host context is null, the read and write helpers skip the provider entirely
            // because their resolver call is a safe call, so in that case this fallback name never
            // reaches a URI.
            return context?.packageName ?: StringFog.decrypt("")
        }

    //------------------------数据获取-----------------------
    val primaryString: String
        get() = getPrimaryString(sPackageName)
    /**
     * Each property access issues a fresh provider query and nothing is cached, so repeated reads
     * each cost a full query.
     */
    val primaryLong: Long
        get() = getPrimaryLong(sPackageName)
    val tertiaryString: String
        get() = getTertiaryString(sPackageName)
    val secondaryString: String
        get() = getSecondaryString(sPackageName)
    val secondaryLong: Long
        get() = getSecondaryLong(sPackageName)
    val thirdLong: Long
        get() = getThirdLong(sPackageName)
    val tertiaryLong: Long
        get() = getTertiaryLong(sPackageName)

    @JvmStatic
    fun setPrimaryString(value: String) {
        setPrimaryString(sPackageName, value)
    }

    fun setPrimaryLong(value: Long) {
        setPrimaryLong(sPackageName, value)
    }

    fun setTertiaryString(value: String) {
        setTertiaryString(sPackageName, value)
    }

    fun setSecondaryString(string: String) {
        setSecondaryString(sPackageName, string)
    }

    fun setSecondaryLong(value: Long) {
        setSecondaryLong(sPackageName, value)
    }

    fun setThirdLong(value: Long) {
        setThirdLong(sPackageName, value)
    }

    fun setTertiaryLong(value: Long) {
        setTertiaryLong(sPackageName, value)
    }

    /**
     * A missing row, a null cell or any failure gives an empty string; the long getters below give
     * 0 instead, so a stored 0 cannot be told apart from an absent value.
     */
    fun getPrimaryString(packageName: String): String = readString(packageName, primaryStringKey, "")

    fun getPrimaryLong(packageName: String): Long = readLong(packageName, primaryLongKey, 0)

    fun getTertiaryString(packageName: String): String = readString(packageName, tertiaryStringKey, "")

    fun getSecondaryString(packageName: String): String = readString(packageName, secondaryStringKey, "")

    fun getSecondaryLong(packageName: String): Long = readLong(packageName, secondaryLongKey, 0)

    fun getThirdLong(packageName: String): Long = readLong(packageName, thirdLongKey, 0)

    fun getTertiaryLong(packageName: String): Long = readLong(packageName, tertiaryLongKey, 0)

    @JvmStatic
    fun setPrimaryString(packageName: String, value: String) {
        writeString(packageName, primaryStringKey, value)
    }

    fun setSecondaryString(packageName: String, string: String) {
        writeString(packageName, secondaryStringKey, string)
    }

    @JvmStatic
    fun setPrimaryLong(packageName: String, value: Long) {
        writeLong(packageName, primaryLongKey, value)
    }

    @JvmStatic
    fun setTertiaryString(packageName: String, value: String) {
        writeString(packageName, tertiaryStringKey, value)
    }

    fun setSecondaryLong(packageName: String, value: Long) {
        writeLong(packageName, secondaryLongKey, value)
    }

    fun setThirdLong(packageName: String, value: Long) {
        writeLong(packageName, thirdLongKey, value)
    }

    @JvmStatic
    fun setTertiaryLong(packageName: String, value: Long) {
        writeLong(packageName, tertiaryLongKey, value)
    }

    /**
     * With no host context the cursor is null and the default is returned; a null STRING_TYPE
     * makes the !! throw, and the catch also turns that into the default.
     */
    private fun readString(packageName: String, key: String, defaultValue: String): String {
        return try {
            val ctx = ArmadaManager.sHostContext
            val contentResolver = ctx?.contentResolver
            val cursor = contentResolver?.query(
                buildUri(packageName, key, PriorityContentProvider.STRING_TYPE!!), null, null, null, null
            )
            readStringFromCursor(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
            defaultValue
        }
    }


    /**
     * The value is stored under the same key that goes into the URI, so the provider receives the
     * key in both places; a missing context makes this call do nothing, with no error.
     */
    private fun writeString(packageName: String, key: String, value: String) {
        val values = ContentValues().apply {
            put(key, value)
        }
        try {
            val ctx = ArmadaManager.sHostContext
            ctx?.contentResolver?.insert(
                buildUri(packageName, key, PriorityContentProvider.STRING_TYPE!!), values
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun readLong(packageName: String, key: String, defaultValue: Long): Long {
        return try {
            val ctx = ArmadaManager.sHostContext
            val cr = ctx?.contentResolver
            // Same flow as readString but with LONG_TYPE as the type argument; any exception,
            // including one from a null LONG_TYPE, yields defaultValue.
            val cursor = cr?.query(buildUri(packageName, key, PriorityContentProvider.LONG_TYPE!!), null, null, null, null)
            readLongFromCursor(cursor, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
            defaultValue
        }
    }

    private fun writeLong(packageName: String, key: String, value: Long) {
        val values = ContentValues().apply {
            put(key, value)
        }
        try {
            val ctx = ArmadaManager.sHostContext
            // The insert result is ignored, so callers cannot learn whether the value was stored.
            ctx?.contentResolver?.insert(buildUri(packageName, key, PriorityContentProvider.LONG_TYPE!!), values)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun buildUri(packageName: String, key: String, type: String): Uri {
        return PriorityContentProvider.buildUri(packageName, key, type)
    }

    /**
     * Only column 0 of the first row is read, whatever the provider names its columns; a cursor
     * with zero rows leaves defaultValue and is still closed.
     */
    private fun readStringFromCursor(cursor: Cursor?, defaultValue: String): String {
        if (cursor == null) {
            return defaultValue
        }
        var value: String = defaultValue
        if (cursor.moveToFirst()) {
            val index = 0
            value = cursor.getString(index) ?: defaultValue
        }
        cursor.close()
        return value
    }

    private fun readLongFromCursor(cursor: Cursor?, defaultValue: Long): Long {
        if (cursor == null) {
            return defaultValue
        }
        var value = defaultValue
        // Unlike readStringFromCursor, a stored null is not mapped to defaultValue here; whatever
        // the cursor's getLong returns is used.
        if (cursor.moveToFirst()) {
            val index = 0
            value = cursor.getLong(index)
        }
        cursor.close()
        return value
    }
}

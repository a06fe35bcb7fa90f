/*
 * Wraps the wkbase_settings SharedPreferences file in one process-wide instance, created from the
 * application context on the first getInstance. Every write uses apply, which updates memory at
 * once and writes the file in the background, so a read right after a put sees the new value. The
 * StringValue pair differs from getString and putString only in allowing a null default and a null
 * value.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.SharedPreferences
import com.dorvitec.business.wwkk

/** The business library's settings store (one SharedPreferences file). */
class SharePreUtils private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getLong(key: String, def: Long): Long = prefs.getLong(key, def)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getString(key: String, def: String): String? = prefs.getString(key, def)
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    fun getStringValue(key: String, def: String? = null): String? = prefs.getString(key, def)
    /**
     * A null value removes the key, so the next read returns the caller's default.
     */
    fun setStringValue(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    fun setIntValue(key: String, value: Int) = putInt(key, value)

    companion object {
        const val FILE_NAME = "wkbase_settings"

        @Volatile
        private var sInstance: SharePreUtils? = null

        // This renames the Java getter to instance(), because the default name getInstance() would
        // clash with the getInstance() function below.
        @get:JvmName("instance")
        val instance: SharePreUtils
            get() = getInstance()

        // This relies on wwkk.init having set the application that wwkk.app() returns.
        fun getInstance(): SharePreUtils = getInstance(wwkk.app())

        @JvmStatic
        fun getInstance(context: Context): SharePreUtils = sInstance ?: synchronized(this) {
            sInstance ?: SharePreUtils(context.applicationContext).also { sInstance = it }
        }
    }
}

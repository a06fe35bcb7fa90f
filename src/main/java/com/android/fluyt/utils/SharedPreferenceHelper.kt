/*
 * Wraps one SharedPreferences file, opened from Fluyt.hostContext on first use and then kept.
 * Every getter goes through read, which returns the default when there is no context or when the
 * stored value has another type. Writes use apply, so later reads through the same file see them
 * at once.
 */
package com.android.fluyt.utils

import android.content.Context
import android.content.SharedPreferences
import com.android.fluyt.sdk.Fluyt

/**
 * Fluyt's preferences file [fileName] in [Fluyt.hostContext]. Before Fluyt has a context, reads give
 * their defaults and writes are dropped. A value stored under a key with another type reads as the default.
 */
class SharedPreferenceHelper(private val fileName: String) {

    private var prefs: SharedPreferences? = null

    private fun prefs(): SharedPreferences? {
        // Retried on every call while hostContext is null, so a helper created before
        // initialisation starts working once a context exists.
        if (prefs == null) {
            prefs = Fluyt.hostContext?.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }
        return prefs
    }

    private inline fun <T> read(def: T, get: (SharedPreferences) -> T): T {
        val p = prefs() ?: return def
        return try {
            get(p)
        } catch (e: ClassCastException) {
            def
        }
    }

    fun getInt(key: String, def: Int): Int = read(def) { it.getInt(key, def) }

    fun getInt(key: String): Int = getInt(key, 0)

    fun setInt(key: String, value: Int) {
        prefs()?.edit()?.putInt(key, value)?.apply()
    }

    @Synchronized
    fun addInt(key: String, value: Int) {
        // Adds to the stored value, with a missing key counting as 0. For example, 3 plus
        // addInt(key, 2) stores 5. The lock covers addInt and addLong on this instance only, not
        // setInt, setLong or other helpers on the same file.
        setInt(key, getInt(key) + value)
    }

    fun getString(key: String): String? = read(null) { it.getString(key, null) }

    fun getBoolean(key: String, def: Boolean): Boolean = read(def) { it.getBoolean(key, def) }

    fun setBoolean(key: String, value: Boolean) {
        prefs()?.edit()?.putBoolean(key, value)?.apply()
    }

    fun getLong(key: String): Long = read(0L) { it.getLong(key, 0L) }

    fun setLong(key: String, value: Long) {
        prefs()?.edit()?.putLong(key, value)?.apply()
    }

    @Synchronized
    fun addLong(key: String, value: Long) {
        setLong(key, getLong(key) + value)
    }
}

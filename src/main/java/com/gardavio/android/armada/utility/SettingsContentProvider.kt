/*
 * Exposes key-value settings stored in one SharedPreferences file through ContentProvider calls,
 * so other components can read and write them by URI. buildUri encodes a key and a type name as
 * the last two path segments. query decodes them and answers from an in-memory cache shared across
 * the process; if the cache has no value, it reads the preferences and caches what it finds.
 * insert updates the cache at once and hands each write to PreferenceWriter, a Handler on a
 * background HandlerThread created in onCreate, which commits writes to disk in the order it
 * receives them. delete and update change nothing.
 */
package com.gardavio.android.armada.utility

import android.content.ContentProvider
import android.content.ContentValues
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gold.miner.mania.StringFog
import java.util.Collections

/**
 * Provides access to preferences through the [ContentProvider] API.
 * Values are cached in memory and written on a background thread.
 */
class SettingsContentProvider : ContentProvider() {

    companion object {

        /**
         * Used both in the URI authority that buildUri builds and in the MIME type that getType
         * returns.
         */
        private var typePrefix: String = StringFog.decrypt("")

        private var contentPath: String = StringFog.decrypt("")

        /**
         * Name of the SharedPreferences file that query reads and the writer commits to; JvmField
         * exposes it to Java callers as a plain static field.
         */
        @JvmField
        val prefsName: String = StringFog.decrypt("")

        /**
         * Process-wide cache keyed by preference key, synchronized because query and insert may
         * run on different binder threads; Boolean values are kept as 1 or 0, so cached and
         * freshly read values reach the cursor in the same form.
         */
        private val valueCache: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap())

        // The key becomes the first path segment after the content path, the type the second.
        fun buildUri(key: String, type: String): Uri {
            // The authority is built from the host context's package name and typePrefix;
            // appendPath then adds key and type as separately encoded segments, so a key that
            // contains a slash stays one segment.
            return Uri.parse(StringFog.decrypt("") + ArmadaManager.sHostContext?.packageName + StringFog.decrypt("").plus(SettingsContentProvider.typePrefix).plus(StringFog.decrypt("")).plus(SettingsContentProvider.contentPath)).buildUpon().run {
                appendPath(key)
                appendPath(type)
                build()
            }
        }
    }

    /**
     * Assigned in onCreate, which the framework calls before query or insert, so insert finds it
     * initialised.
     */
    private lateinit var writer: PreferenceWriter

    override fun onCreate(): Boolean {
        val handlerThread = HandlerThread(StringFog.decrypt(""))
        with(handlerThread) {
            // The thread has to be started before its looper is read below; getLooper waits until
            // the looper is ready.
            start()

            // Mode 0 is MODE_PRIVATE; if the provider has no context, the writer gets null
            // preferences and drops every message.
            val projectPrefs = context?.getSharedPreferences(SettingsContentProvider.prefsName, 0)
            writer = PreferenceWriter(looper, projectPrefs)
        }

        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        context?.let {
            // Index 0 is the content path segment; indices 1 and 2 are the key and the type that
            // buildUri appended.
            val key = uri.pathSegments[1]
            val type = uri.pathSegments[2]
            // The single column is named after the key; the cursor gets one row when a value is
            // found and zero rows otherwise.
            val cursor = MatrixCursor(arrayOf(key))
            var value: Any? = null

            // Only a non-null cached value returns early; a key cached with null falls through to
            // the preferences lookup.
            if (SettingsContentProvider.valueCache.containsKey(key)) {
                value = SettingsContentProvider.valueCache[key]

                value?.run {
                    cursor.newRow().add(value)
                    return cursor
                }
            }

            val prefs = it.getSharedPreferences(SettingsContentProvider.prefsName, 0)

            // A missing key returns the empty cursor and caches nothing.
            if (!prefs.contains(key)) {
                return cursor
            }

            // The type segment is matched against SettingsResolver's suffix constants; booleans
            // become 1 or 0, and an unknown type gives null, which leaves the cursor empty.
            value = when (type) {
                SettingsResolver.stringSuffix -> prefs.getString(key, null)
                SettingsResolver.booleanSuffix -> if (prefs.getBoolean(key, false)) 1 else 0
                SettingsResolver.longSuffix -> prefs.getLong(key, 0)
                SettingsResolver.intSuffix -> prefs.getInt(key, 0)
                SettingsResolver.floatSuffix -> prefs.getFloat(key, 0F)
                else -> null
            }

            value?.let {
                SettingsContentProvider.valueCache[key] = value
                cursor.newRow().add(value)
            }

            return cursor
        }

        // Reached only when the provider has no context.
        return null
    }

    override fun getType(uri: Uri): String? {
        // The same MIME type is returned for every URI.
        return StringFog.decrypt("") + SettingsContentProvider.typePrefix + StringFog.decrypt("")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Each entry in values is handled on its own, so one insert can set some keys and remove
        // others.
        values?.valueSet()?.apply {
            for (entry in this) {
                val key = entry.key
                val value = entry.value

                // A null value queues a removal; the when below then matches no branch.
                value ?: writer.remove(key)

                // Writes are only queued here; the commit happens later on the writer thread.
                when (value) {
                    is String -> writer.putString(key, value)
                    is Boolean -> writer.putBoolean(key, value)
                    is Long -> writer.putLong(key, value)
                    is Int -> writer.putInt(key, value)
                    is Float -> writer.putFloat(key, value)
                }

                // The cache changes immediately, so a query right after insert sees the new value
                // before the background commit finishes. Example: inserting true caches 1, the
                // same value query would return after reading it with getBoolean.
                if (value != null) {
                    SettingsContentProvider.valueCache[key] = if (value is Boolean) (if (value) 1 else 0) else value
                } else {
                    SettingsContentProvider.valueCache.remove(key)
                }
            }
        }

        // No row URI is produced.
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // Returns 0 and removes nothing; a key is removed by inserting it with a null value.
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    /**
     * Runs preference writes one at a time on the HandlerThread looper. Each put or remove packs
     * the key and value into a Bundle under keyName and valueName and sets an op code in what;
     * handleMessage unpacks the message and commits it.
     */
    private class PreferenceWriter(looper: Looper, private val preferences: SharedPreferences?) : Handler(looper) {

        companion object {
            /**
             * Op codes carried in Message.what; they must stay distinct so handleMessage picks the
             * right branch.
             */
            private var opRemove = 1
            private var opLong = 2
            private var opInt = 3
            private var opString = 4
            private var opBoolean = 5
            private var opFloat = 6
            private var keyName = StringFog.decrypt("")
            private var valueName = StringFog.decrypt("")
        }

        /**
         * Runs on the background thread, one message at a time, so writes to the same key land in
         * the order they were sent.
         */
        override fun handleMessage(msg: Message) {
            if (preferences == null) {
                return
            }

            msg.data?.run {
                val key = getString(keyName)

                // A message with no key, or an empty one, is dropped.
                if (TextUtils.isEmpty(key)) {
                    return
                }

                try {
                    when (msg.what) {
                        // commit blocks until the write is on disk, but only this background
                        // thread waits for it.
                        opRemove -> preferences.edit().remove(key).commit()
                        opLong -> {
                            val longValue = getLong(valueName)
                            preferences.edit().putLong(key, longValue).commit()
                        }
                        opInt -> {
                            val intValue = getInt(valueName)
                            preferences.edit().putInt(key, intValue).commit()
                        }
                        opString -> {
                            val stringValue = getString(valueName)
                            preferences.edit().putString(key, stringValue).commit()
                        }
                        opBoolean -> {
                            val booleanValue = getBoolean(valueName)
                            preferences.edit().putBoolean(key, booleanValue).commit()
                        }
                        opFloat -> {
                            val floatValue = getFloat(valueName)
                            preferences.edit().putFloat(key, floatValue).commit()
                        }
                        else -> Unit
                    }
                } catch (exception: Exception) {
                    // A failed write is printed and skipped; later queued messages still run.
                    exception.printStackTrace()
                }
            }
        }

        /**
         * Every put follows this pattern: the key and value go into the Bundle and the op code
         * into what.
         */
        fun putLong(key: String, value: Long) {
            val message = Message().apply {
                what = opLong
                data = Bundle().apply {
                    putString(keyName, key)
                    putLong(valueName, value)
                }
            }
            sendMessage(message)
        }

        fun putInt(key: String, value: Int) {
            val message = Message().apply {
                what = opInt
                data = Bundle().apply {
                    putString(keyName, key)
                    putInt(valueName, value)
                }
            }
            sendMessage(message)
        }

        fun putString(key: String, value: String) {
            val message = Message().apply {
                what = opString
                data = Bundle().apply {
                    putString(keyName, key)
                    putString(valueName, value)
                }
            }
            sendMessage(message)
        }

        fun putFloat(key: String, value: Float) {
            val message = Message().apply {
                what = opFloat
                data = Bundle().apply {
                    putString(keyName, key)
                    putFloat(valueName, value)
                }
            }
            sendMessage(message)
        }

        fun putBoolean(key: String, value: Boolean) {
            val message = Message().apply {
                what = opBoolean
                data = Bundle().apply {
                    putString(keyName, key)
                    putBoolean(valueName, value)
                }
            }
            sendMessage(message)
        }

        /**
         * Carries only the key, because the remove branch in handleMessage reads no value.
         */
        fun remove(key: String) {
            val message = Message().apply {
                what = opRemove
                data = Bundle().apply {
                    putString(keyName, key)
                }
            }
            sendMessage(message)
        }
    }
}

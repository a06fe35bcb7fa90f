/*
 * Caches a file path per string key in a table reached through CachedImageContentProvider,
 * recording a last-use time on each row. getCachedPath returns a stored path and refreshes that
 * row's time. putCachedPath first evicts the least recently used rows and deletes their files,
 * then replaces any existing row for the key with a fresh one. Provider failures are printed and
 * swallowed, so callers see a null path or a skipped step rather than an exception.
 */
package com.gardavio.android.armada.cache

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.gardavio.android.armada.utility.Clock
import com.gold.miner.mania.StringFog
import java.io.File

open class ContentCacheStore(private val context: Context) : CacheStore {

    companion object {

        val databaseName = StringFog.decrypt("")
        val tableName = StringFog.decrypt("")
        val keyColumn = StringFog.decrypt("")
        val pathColumn = StringFog.decrypt("")
        val timeColumn = StringFog.decrypt("")
        /**
         * Eviction keeps the newest rows until 50 counted entries or 5MB of summed file length is
         * reached, whichever comes first.
         */
        private val maxEntries = 50
        private val maxBytes: Long = 5L * 1024 * 1024 // 5MB
    }

    /**
     * Synchronized with putCachedPath on the same instance, so a time refresh cannot land in the
     * middle of an eviction pass.
     */
    @Synchronized override fun getCachedPath(key: String): String? {

        // Check key cached, load from database.
        var cursor: Cursor? = null
        try {
            // The selection is built on keyColumn with key as its single argument; a failing query
            // leaves cursor null, and the method returns null.
            cursor = context.contentResolver.query(CachedImageContentProvider.getContentUri(context), null, keyColumn + StringFog.decrypt(""), arrayOf<String>(key), null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var path: String? = null

        if (cursor != null) {
            // Only the first matching row is read; a missing path column also yields null.
            if (cursor.moveToFirst()) {
                val pathIndex = cursor.getColumnIndex(pathColumn)
                if (pathIndex >= 0) {
                    path = cursor.getString(pathIndex)
                }
            }

            cursor.close()
        }

        // Update cached time.
        if (path != null) {
            val values = ContentValues()
            values.put(timeColumn, Clock.currentTimeMillis())
            try {
                context.contentResolver.update(CachedImageContentProvider.getContentUri(context), values, keyColumn + StringFog.decrypt(""), arrayOf<String>(key))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return path
    }

    @Synchronized override fun putCachedPath(key: String, path: String) {

        // Check database capacity.
        var cursor: Cursor? = null
        try {
            // Sorting by the time column with no direction gives oldest first, so moveToLast
            // starts the walk at the newest row.
            cursor = context.contentResolver.query(CachedImageContentProvider.getContentUri(context), null, null, null, timeColumn)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (cursor != null) {
            if (cursor.moveToLast()) {
                var count = 0
                var total: Long = 0
                // Rows with an empty path are skipped without counting. Example: newest files of
                // 3MB, then 2MB, then 1MB give totals of 3MB and then 5MB; 5MB is not below the
                // limit, so the loop stops on the 2MB row, and the 1MB row and all older rows are
                // evicted.
                do {
                    val pathIndex = cursor.getColumnIndex(pathColumn)
                    if (pathIndex >= 0) {
                        val path = cursor.getString(pathIndex)
                        if (!TextUtils.isEmpty(path)) {
                            val file = File(path)
                            count++
                            total += file.length()
                        }
                    }
                } while (count < ContentCacheStore.maxEntries && total < ContentCacheStore.maxBytes && cursor.moveToPrevious())

                // Clear cache if exceed the max count and bytes count
                val keys = ArrayList<String>()
                val paths = ArrayList<String>()

                // The cursor rests on the last kept row, or before the first row if the walk ran
                // out of rows, so this loop collects exactly the older rows.
                while (cursor.moveToPrevious()) {
                    val keyIndex = cursor.getColumnIndex(keyColumn)
                    val pathIndex = cursor.getColumnIndex(pathColumn)
                    if (pathIndex >= 0 && keyIndex >= 0) {
                        keys.add(cursor.getString(keyIndex))
                        paths.add(cursor.getString(pathIndex))
                    }
                }

                // Rows are deleted before their files; the file deletions ignore the result of
                // delete().
                for (rm in keys) {
                    if (!TextUtils.isEmpty(rm)) {
                        removeCachedPath(rm)
                    }
                }

                for (rm in paths) {
                    if (!TextUtils.isEmpty(rm)) {
                        val file = File(rm)
                        file.delete()
                    }
                }
            }
            cursor.close()
        }

        // Removed cached data
        removeCachedPath(key)

        // Add new data
        val values = ContentValues()
        values.put(keyColumn, key)
        values.put(pathColumn, path)
        values.put(timeColumn, Clock.currentTimeMillis())
        try {
            context.contentResolver.insert(CachedImageContentProvider.getContentUri(context), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Not synchronized itself; it catches only IllegalArgumentException, so other provider errors
     * reach the caller, including putCachedPath.
     */
    override fun removeCachedPath(key: String) {
        try {
            context.contentResolver.delete(CachedImageContentProvider.getContentUri(context),
                    keyColumn + StringFog.decrypt(""), arrayOf<String>(key))
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }
}

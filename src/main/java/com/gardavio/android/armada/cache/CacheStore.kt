package com.gardavio.android.armada.cache

/**
 * Maps an image url to the local file that holds its downloaded copy.
 */
interface CacheStore {
    fun getCachedPath(key: String): String?
    fun putCachedPath(key: String, path: String)
    fun removeCachedPath(key: String)
}

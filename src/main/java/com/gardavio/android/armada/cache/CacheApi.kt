package com.gardavio.android.armada.cache

/**
 * Image cache entry points: prefetch to disk, fetch and show on a target, cancel a target.
 */
interface CacheApi {
    fun fetch(key: String, imageType: MtrImT)
    fun fetchAndCache(key: String, target: ImageTarget)
    fun cancelRequest(target: ImageTarget)
}

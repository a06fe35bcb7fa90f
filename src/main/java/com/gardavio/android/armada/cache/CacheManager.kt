/*
 * Runs image cache work on one shared background thread. fetch asks the remote loader to resolve a
 * key. fetchAndCache resolves the key and either has the local cache load the resulting path into
 * the target, or registers the target as waiting on that key. cancelRequest removes a target's
 * callback. Each call is wrapped in a TaskRunner and submitted to the single-thread executor, so
 * the operations run one at a time in submission order.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils

import com.gardavio.android.armada.sdk.ArmadaManager

import java.util.concurrent.Executors

class CacheManager : CacheApi {

    private var remoteLoader: AbstractFileCache
    private var localCache: AbstractImageCache

    constructor(remoteLoader: AbstractFileCache, localCache: AbstractImageCache) {
        this.remoteLoader = remoteLoader
        this.localCache = localCache
    }

    private constructor(context: Context) {
        this.localCache = BitmapFileCache(context)
        // The BitmapFileCache created here serves both as the local cache and as the image cache
        // handed to the downloader.
        this.remoteLoader = FileDownloader(context, ContentCacheStore(context), this.localCache)
    }

    override fun fetch(key: String, imageType: MtrImT) {
        val task = TaskRunner(Runnable { this@CacheManager.remoteLoader.resolvePath(key, imageType) })
        task.executeOnExecutor(executor)
    }

    override fun fetchAndCache(key: String, target: ImageTarget) {

        val task = TaskRunner(Runnable {
            val path = this@CacheManager.remoteLoader.resolvePath(key, target.type)
            // A null or empty path puts the target on the local cache's waiting list under key
            // instead of loading it.
            if (!TextUtils.isEmpty(path)) {
                this@CacheManager.localCache.load(path!!, target, target.type)
            } else {
                this@CacheManager.localCache.addWaitingCallback(key, target)
            }
        })

        task.executeOnExecutor(executor)
    }

    override fun cancelRequest(target: ImageTarget) {
        val task = TaskRunner(Runnable { this@CacheManager.localCache.removeCallback(target) })
        task.executeOnExecutor(executor)
    }

    private inner class TaskRunner(private val task: Runnable) : AsyncTask<Any, Any, Any>() {

        override fun doInBackground(vararg params: Any): Any? {
            task.run()
            return null
        }
    }

    companion object {

        /**
         * Shared by all instances; since it has one thread, a cancelRequest runs only after every
         * task submitted before it.
         */
        private val executor = Executors.newSingleThreadExecutor()

        private var sInstance: CacheManager? = null

        val instance: CacheManager
            get() {
                if (sInstance == null) {
                    // ArmadaManager.sPluginContext must be set before first access, or the !!
                    // throws.
                    sInstance = CacheManager(ArmadaManager.sPluginContext!!)
                }
                return sInstance!!
            }
    }
}

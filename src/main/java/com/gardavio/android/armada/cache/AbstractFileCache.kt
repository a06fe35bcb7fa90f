/*
 * Resolves a key to a local file path and downloads the file when needed. resolvePath returns the
 * stored path while the file still exists; otherwise it drops the stale record and starts at most
 * one DownloadTask per key on a five-thread pool. The subclass's download runs in the background,
 * and a non-empty result is stored in the CacheStore and passed to transferCallbacks, which rekeys
 * the waiting image targets to the local path. pendingKeys is the shared in-flight list, and each
 * key is removed from it when its task finishes, whether or not the download succeeded.
 */
package com.gardavio.android.armada.cache

import android.os.AsyncTask
import android.text.TextUtils

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class AbstractFileCache(private val cacheStorage: CacheStore, private val imageCache: AbstractImageCache) {
    private val executor: ExecutorService = Executors.newFixedThreadPool(5)
    private val pendingKeys = arrayListOf<String>()

    fun resolvePath(key: String, imageType: MtrImT): String? {
        val path = cacheStorage.getCachedPath(key)
        if (!path.isNullOrEmpty()) {
            if (isValidFile(path)) {
                return path
            }
            // 缓存的文件已失效，删除记录后重新下载
            cacheStorage.removeCachedPath(key)
        }
        // A null return means the path is not ready yet; the image arrives later through
        // transferCallbacks instead.
        if (!pendingKeys.contains(key)) {
            // 当前并不在加载图片队列中，开启线程池下载
            pendingKeys.add(key)
            DownloadTask(key, imageType).executeOnExecutor(executor)
        }
        return null
    }

    fun isValidFile(filePath: String): Boolean {
        val file = File(filePath)
        return file.exists() && file.isFile
    }

    abstract fun download(uri: String): String?

    private inner class DownloadTask(private val key: String, private val imageType: MtrImT) : AsyncTask<Any, Void, String>() {

        override fun doInBackground(vararg params: Any?): String? {
            return downloadInBackground(*params)
        }

        override fun onPostExecute(result: String?) {
            onDownloaded(result)
        }

        protected fun downloadInBackground(vararg params: Any?): String? {
            val path = download(key)
            if (path != null && !TextUtils.isEmpty(path)) {
                this@AbstractFileCache.cacheStorage.putCachedPath(key, path)
            }

            return path
        }

        protected fun onDownloaded(result: String?) {
            if (!TextUtils.isEmpty(result)) {
               this@AbstractFileCache.imageCache.transferCallbacks(key, result!!, imageType)
            }
            //完成图片加载的任务
            this@AbstractFileCache.pendingKeys.remove(key)
        }
    }
}

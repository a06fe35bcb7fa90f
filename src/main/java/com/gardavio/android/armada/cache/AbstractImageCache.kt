/*
 * Keeps decoded bitmaps in memory and passes each finished decode to every ImageTarget registered
 * under the same key. load registers the target, shows a cached bitmap at once, or starts one
 * LoadBitmapTask per key on a five-thread pool. The subclass's decodeBitmap runs off the main
 * thread, and onPostExecute stores the result and notifies the targets. Targets whose file is not
 * downloaded yet wait in waitingCallbacks under the remote key until transferCallbacks rekeys them
 * to the local path. removeCallback detaches a target everywhere and recycles bitmaps that no
 * target still uses.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * @description
 * 抽象图片内存缓存加载类，用于缓存获取到的图片
 *
 */
abstract class AbstractImageCache(private val context: Context) {
    /**
     * 图片加载的线程池。
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(5)
    /**
     * 当前正在加载的Key队列，如果正在加载中，将回调加入Callback队列中。
     */
    private val loadingKeys = arrayListOf<String>()
    /**
     * 各个Key对应的回调集合，该队列存储在正在下载过程中，需要加载的图片的回调。
     * 在Key对应的图片下载完成后，转移到[loadingCallbacks]中。
     */
    private val waitingCallbacks = ConcurrentHashMap<String, CopyOnWriteArraySet<ImageTarget>>()
    /**
     * 各个Key对应的回调集合。
     */
    private val loadingCallbacks = ConcurrentHashMap<String, CopyOnWriteArraySet<ImageTarget>>()
    /**
     * 各个Key所对应的加载完毕的缓存图片。
     */
    private val bitmapCache = ConcurrentHashMap<String, Bitmap>()

    /**
     * 尝试获取缓存的[Bitmap], 如果不为空则调用[target]中的回调，
     * 否则开启线程池加载图片.并将[target]加入到待加载队列中。
     *
     * @param key 图片的路径。
     */
    fun load(key: String, target: ImageTarget, imageType: MtrImT) {
        //加入回调集合
        var callbacks = loadingCallbacks[key]
        // An unseen key gets a new set, which is written back below so the key is registered
        // before any bitmap exists.
        if (callbacks == null) {
            callbacks = CopyOnWriteArraySet()
        }
        callbacks.add(target)
        loadingCallbacks[key] = callbacks
        //判断已经加载的图片是否有当前图片
        val bitmap = bitmapCache[key]
        // A target added while its key is still decoding is not shown here; onBitmapLoaded reaches
        // it later through loadingCallbacks.
        if (bitmap != null) {
            target.showBitmap(bitmap)
        } else if (!loadingKeys.contains(key)) {
            //当前并不在加载图片队列中，开启线程池加载
            loadingKeys.add(key)
            LoadBitmapTask(key, imageType).executeOnExecutor(executor)
        }
    }

    /**
     * 加入等待回调图片加载集合。
     */
    fun addWaitingCallback(key: String, target: ImageTarget) {
        if (waitingCallbacks.containsKey(key)) {
            waitingCallbacks[key]?.add(target)
        } else {
            val callbacks = CopyOnWriteArraySet<ImageTarget>()
            callbacks.add(target)
            waitingCallbacks[key] = callbacks
        }
    }

    /**
     * 将待加载回调从队列中转移到开始图片加载过程中，并开始加载图片。
     * @param oldKey 图片的网络路径
     * @param bitmapPath 图片的本地路径，下载完毕后，传递过来的参数可以是本地路径。
     */
    fun transferCallbacks(oldKey: String, bitmapPath: String, imageType: MtrImT) {
        // Nothing happens if no target waits on oldKey or if the local path is already decoding;
        // in the second case the waiting targets stay under oldKey.
        if (waitingCallbacks.containsKey(oldKey) && !loadingKeys.contains(bitmapPath)) {
            //将bitmapPath加入图片加载队列中
            loadingKeys.add(bitmapPath)
            //转移等待队列中的回调。
            val callbacks = waitingCallbacks.remove(oldKey)
            if (callbacks != null) {
                // This assignment replaces, rather than merges with, any set already stored under
                // bitmapPath.
                loadingCallbacks[bitmapPath] = callbacks
                LoadBitmapTask(bitmapPath, imageType).executeOnExecutor(executor)
            }
        }
    }

    /**
     * 从其中一个对象中删除对应的图片回调 [target]。
     * 对于所有待加载以及正在加载的图片回调中，如果包含[target]则将[target]从中删除，并将
     * 空集合对应的Key删除。
     */
    fun removeCallback(target: ImageTarget) {
        //删除和清空已经在加载的缓存
        val emptyLoadingCallbacksKeys = arrayListOf<String>()
        loadingCallbacks.keys.forEach { key ->
            val callbacks = loadingCallbacks[key]
            if (callbacks != null) {
                if (callbacks.contains(target)) {
                    callbacks.remove(target)
                }
                if (callbacks.isEmpty()) {
                    //为空集合则准备删除
                    emptyLoadingCallbacksKeys.add(key)
                }
            }
        }
        // A bitmap is recycled as soon as no target remains for its key, so a later load of that
        // key decodes the file again.
        emptyLoadingCallbacksKeys.forEach { key ->
            loadingCallbacks.remove(key)
            bitmapCache.remove(key)?.recycle()
        }

        //删除和清空等待加载的缓存
        val emptyWaitingCallbacksKeys = arrayListOf<String>()
        // Waiting keys hold no bitmaps, so only their empty sets are removed.
        waitingCallbacks.keys.forEach { key ->
            val callbacks = waitingCallbacks[key]
            if (callbacks != null) {
                if (callbacks.contains(target)) {
                    callbacks.remove(target)
                }
                if (callbacks.isEmpty()) {
                    //为空集合则准备删除
                    emptyWaitingCallbacksKeys.add(key)
                }
            }
        }

        emptyWaitingCallbacksKeys.forEach { key ->
            waitingCallbacks.remove(key)
        }
    }

    /**
     * 由不同的继承类进行实现，加载不同的图片数据。
     * @param key 加载的图片路径
     * @param width 图片最大允许宽度
     * @param height 图片最大允许高度
     */
    abstract fun decodeBitmap(key: String, width: Int, height: Int): Bitmap?

    private inner class LoadBitmapTask(private val key: String, private val imageType : MtrImT) : AsyncTask<Any, Void, Bitmap?>() {

        override fun doInBackground(vararg params: Any?): Bitmap? {
            return decodeInBackground(*params)
        }

        override fun onPostExecute(result: Bitmap?) {
            onBitmapLoaded(result)
        }

        protected fun decodeInBackground(vararg params: Any?): Bitmap? {
            // The size limits come from imageType, but the cache is keyed by path only, so two
            // types loading the same key share whichever decode finished first.
            return decodeBitmap(key, imageType.getMaxWidth(context), imageType.getMaxHeight(context))
        }

        /**
         * 当图片加载完成之后，遍历集合中的各个监听回调，完成图片设置。
         */
        protected fun onBitmapLoaded(result: Bitmap?) {
            // After a failed decode the targets stay registered and the key still leaves
            // loadingKeys, so a later load of that key tries again.
            if (result != null) {
                bitmapCache[key] = result
                loadingCallbacks[key]?.forEach { callback ->
                    callback.showBitmap(result)
                }
            }
            //完成图片加载的任务
            loadingKeys.remove(key)
        }
    }
}

/*
 * Broadcasts received by ActionReceiver post refreshRunnable on a main-thread handler after a
 * delay. refresh fills pendingSet with ids whose cached config or functionConfig is null, then, at
 * most once per retryDelay, runs fetchPending inline or on a single-thread executor. fetchPending
 * takes up to batchSize ids out of the set, fetches each through FunctionConfigFetcher and calls
 * itself for the next batch. pendingSet is touched from both the main thread and, when not
 * synchronous, the executor thread.
 */
package com.gardavio.android.armada.sdk.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.gold.miner.mania.StringFog
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

/**
 * Fetches the configs of functions that still have none, in batches,
 * triggered by system broadcasts and limited to one check per retry delay.
 */
class RequestScheduler constructor(context: Context, private val configSource: FunctionConfigFetcher) {

    /**
     * Iterators over this set are snapshots, so fetchPending can remove ids after iterating
     * without a ConcurrentModificationException.
     */
    val pendingSet = CopyOnWriteArraySet<Int>()
    /**
     * Assigned by fetchPending before use, so reading it earlier throws; slots past the remaining
     * ids are null.
     */
    lateinit var pendingBatch: Array<Int?>
    private val context: Context
    val receiver: BroadcastReceiver
    private val handler: Handler
    var lastCheckTime: Long = 0
    var lastAction: String? = null
    val refreshRunnable = Runnable { refresh() }
    init {
        this.context = context.applicationContext
        this.handler = Handler(Looper.getMainLooper())
        // Starting from construction time means a refresh within retryDelay of construction
        // fetches nothing.
        this.lastCheckTime = System.currentTimeMillis()
        this.receiver = ActionReceiver()

        registerReceivers()
    }

    fun refresh() {
        // The set is refilled only when empty, so ids left from an earlier round are kept and the
        // cache is not scanned again.
        if (pendingSet.isEmpty()) {
            val cache = configSource.getConfigCache()

            if (ArmadaManager.sDebugMode) {
                AppLog.logInfo(sTag, StringFog.decrypt("") + cache)
            }
            if (cache.isEmpty()) {
                return
            }

            for ((key, value) in cache) {
                // Cache keys are strings parsed as ints; a non-numeric key throws
                // NumberFormatException out of refresh.
                val functionId = key.toInt()
                val config = value
                if (config == null || config.functionConfig == null) {
                    pendingSet.add(functionId)
                }
            }
        }

        val now = System.currentTimeMillis()

        // If not expired
        if (now - lastCheckTime < retryDelay) {
            if (ArmadaManager.sDebugMode) {
                AppLog.logInfo(sTag, StringFog.decrypt(""))
            }
            return
        }

        if (pendingSet.isEmpty()) {
            if (ArmadaManager.sDebugMode) {
                AppLog.logInfo(sTag, StringFog.decrypt(""))
            }
            return
        }

        // Set before fetching, so even a failed round blocks the next check for retryDelay.
        lastCheckTime = now

        if (sSynchronous) {
            fetchPending()
        } else {
            RefreshTask().executeOnExecutor(executor)
        }

    }

    fun fetchPending(): Boolean {
        // With pending {3, 7, 9} and batchSize 2 the batch is [3, 7] and {9} remains; the next
        // call gets [9, null].
        val batch = arrayOfNulls<Int>(batchSize)

        val pendingIterator = pendingSet.iterator()
        var i = 0
        val willRemove = ArrayList<Int>()
        while (pendingIterator.hasNext() && i < batchSize) {
            val fid = pendingIterator.next()
            batch[i++] = fid
            willRemove.add(fid)
        }

        // Ids leave the set before their fetch, so a failed id comes back only when a later
        // refresh finds the set empty and scans the cache again.
        if (!willRemove.isEmpty()) {
            for (id in willRemove) {
                pendingSet.remove(id)
            }
        }

        pendingBatch = batch
        if (ArmadaManager.sDebugMode) {
            AppLog.run {
                logInfo(sTag, StringFog.decrypt("") + Arrays.toString(pendingBatch))
                logInfo(sTag, StringFog.decrypt("") + pendingSet)
            }
        }
        var failed = false
        for (id in pendingBatch) {
            if (id != null) {
                val config = configSource.fetchConfig(id)
                if (config.functionConfig == null) {
                    failed = true
                }
            }
        }

        // Go on with the next batch while something is pending, unless a fetch failed and sNoRetry is off.
        if (failed && !sNoRetry || pendingSet.isEmpty()) {
            return failed
        }
        // Each further batch adds a call level, and the result reports only whether the last batch
        // that ran had a failure.
        return fetchPending()
    }

    fun reset() {
        // After this the next refresh scans the cache again, though it still waits out retryDelay
        // from lastCheckTime.
        lastAction = ""
        pendingSet.clear()
    }

    /**
     * Runs on the single-thread executor, so two background runs never overlap; the result is
     * unused.
     */
    private inner class RefreshTask : AsyncTask<Any, Any, String>() {
        override fun doInBackground(vararg params: Any): String? {
            fetchPending()
            return null
        }
    }

    private inner class ActionReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ArmadaManager.sDebugMode) {
                AppLog.logInfo(sTag, StringFog.decrypt("") + action)
            }

            lastAction = action

            when (action) {
                StringFog.decrypt(""), StringFog.decrypt("") -> {
                    // The extra defaults to 4 when absent, and only the value 3 schedules a
                    // refresh 10 seconds later.
                    val status = intent.getIntExtra(StringFog.decrypt(""), 4)
                    if (status == 3) {
                        // Removing first makes repeated broadcasts collapse into one pending
                        // refresh, timed from the latest one.
                        handler.removeCallbacks(refreshRunnable)
                        handler.postDelayed(refreshRunnable, 10000)
                    }
                }
                StringFog.decrypt("") -> {
                    val flag = intent.getBooleanExtra(StringFog.decrypt(""), false)
                    if (!flag) {
                        handler.removeCallbacks(refreshRunnable)
                        handler.postDelayed(refreshRunnable, 10000)
                    }
                }
                StringFog.decrypt("") -> {
                    handler.removeCallbacks(refreshRunnable)
                    // This action refreshes after 500 ms and the next after 5000 ms, still subject
                    // to the retryDelay check inside refresh.
                    handler.postDelayed(refreshRunnable, 500)
                }
                StringFog.decrypt("") -> {
                    handler.removeCallbacks(refreshRunnable)
                    handler.postDelayed(refreshRunnable, 5000)
                }
            }
        }
    }

    private fun registerReceivers() {

        // Five filters with one action each, all delivered to the same receiver on the application
        // context.
        var filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        context.registerReceiver(receiver, filter)

        filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        context.registerReceiver(receiver, filter)

        filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        context.registerReceiver(receiver, filter)

        filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        context.registerReceiver(receiver, filter)

        filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        context.registerReceiver(receiver, filter)
    }

    companion object {

        private val sTag = RequestScheduler::class.java.simpleName
        private var sSynchronous = false
        private var sNoRetry = false
        private val executor = Executors.newSingleThreadExecutor()

        /**
         * Two minutes in milliseconds, 120000, between checks that actually fetch.
         */
        private var retryDelay = 2 * 60 * 1000L
        private var batchSize = 2

        fun setSynchronous(synchronous: Boolean) {
            sSynchronous = synchronous
        }

        fun isSynchronous(): Boolean {
            return sSynchronous
        }

        fun setNoRetry(noRetry: Boolean) {
            sNoRetry = noRetry
        }

        fun isNoRetry(): Boolean {
            return sNoRetry
        }

        fun release() {

        }

        fun warmUp() {

        }

        fun noop() {

        }
    }
}

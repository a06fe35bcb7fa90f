/*
 * Runs a priority-ordered set of material loaders for one ad slot and reports the group's outcome
 * to a MaterialController. startLoad marks the group running, starts each eligible loader with
 * this group as its listener and posts a timeout task. Every loader callback posts a re-check to
 * the main thread that re-sorts the loaders and, once no eCPM is pending or the timeout has fired,
 * decides whether the cached count meets the threshold, nothing is left loading, or only part is
 * ready. Callers read cached materials through pickLoadable, getFirstLoaded, countAvailable and
 * collectItems, and release detaches the loaders and cancels the timeout.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.ResultRecorder
import com.gardavio.android.armada.loader.BaseMaterialLoader
import com.gardavio.android.armada.utility.AppLog
import com.gold.miner.mania.StringFog
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * threshold is the total cached count that ends a run as filled, timeout is in seconds,
 * headBidding enables waiting for pending eCPM and serializeItems, and prefetch makes reads and
 * dispatches respect loaders that are still loading ahead in priority until the group is ready.
 */
open class AdCacheGroup(
    var adSlot: AdContext,
    private var prefetch: Boolean,
    refillEnabled: Boolean,
    val timeout: Int,
    var listener: MaterialController,
    loaders: List<BaseMaterialLoader>,
    private val threshold: Int,
    private val headBidding: Boolean
) : BaseMaterialLoader.LoaderListener {

    companion object {
        private var separator = StringFog.decrypt("")
        private var listSeparator = StringFog.decrypt("")
    }

    /**
     * running is true from startLoad until a terminal dispatch or release and blocks a second
     * startLoad meanwhile; started stays true once set.
     */
    var running = false
    var started = false
    var pending = false
    /**
     * Set only when the timeout fires; from then on re-checks stop waiting for pending eCPM and
     * prefetch no longer blocks on loading loaders.
     */
    private var ready = false
    private var selectionMade = false

    /**
     * Replaced with a new sorted copy rather than sorted in place, so loops already iterating keep
     * their own snapshot; sorting uses BaseMaterialLoader's natural ordering.
     */
    var items = CopyOnWriteArrayList<BaseMaterialLoader>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Timeout task: forces ready and dispatches with keepFailure false, then records stats; the
     * second running check passes only when that dispatch was partial or did nothing, because
     * finishLoading and stopLoading clear running.
     */
    private val refreshTask = object : Runnable {
        override fun run() {
            if (running) {
                ready = true
                val sorted = ArrayList(items)
                Collections.sort(sorted)
                items = CopyOnWriteArrayList(sorted)
                dispatchState(false)
                recordStats()
            }
            if (running) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.logError(adSlot, StringFog.decrypt("") + describeItems() + StringFog.decrypt(""))
                }
                listener.notifySourceShown(this@AdCacheGroup)
            }
        }
    }

    /**
     * Each loader's priority is its index in the list passed in, and all loaders get the same
     * refill flag.
     */
    init {
        items = CopyOnWriteArrayList(loaders)
        for (i in items.indices) {
            items[i].setPriority(i)
        }
        items.forEach { it.setRefillEnabled(refillEnabled) }
    }

    /**
     * blockedByLoading is set when a loader is still loading before the first loader with a cache;
     * for threshold 2 and [A loading empty, B 2 cached], loadingTypes is [A], totalCached is 2,
     * and the two boolean entries come out false and true.
     */
    private fun recordStats() {
        val loadingTypes = ArrayList<String>()
        var totalCached = 0
        var blockedByLoading = false
        var noneCachedYet = true
        for (loader in items) {
            totalCached += loader.getCachedCount()
            // Loaders still loading ahead of the first cached one
            if (loader.isLoading() && noneCachedYet) {
                loadingTypes.add(loader.loaderType.getTypeName())
                blockedByLoading = true
                continue
            }
            if (loader.getCachedCount() > 0) {
                noneCachedYet = false
            }
        }
        ArmadaManager.sDataCollect?.recordData(
            StringFog.decrypt(""),
            mapOf(
                StringFog.decrypt("") to adSlot.getSlotId(),
                StringFog.decrypt("") to threshold,
                StringFog.decrypt("") to timeout,
                StringFog.decrypt("") to items.size,
                StringFog.decrypt("") to totalCached,
                StringFog.decrypt("") to (!blockedByLoading && totalCached >= threshold),
                StringFog.decrypt("") to (totalCached >= threshold),
                StringFog.decrypt("") to loadingTypes.toString()
            )
        )
    }

    /**
     * Joins loader descriptions with spaces; every call site is inside a debug-mode check.
     */
    private fun describeItems(): String {
        var desc = StringFog.decrypt("")
        for (item in items) {
            desc += " " + item.getDescription()
        }
        return desc + StringFog.decrypt("")
    }

    /**
     * Returns null unless headBidding; otherwise lists loaders in sorted order as type name,
     * placement key and eCPM joined by separator, with listSeparator between entries and none
     * after the last, leaving items itself unsorted.
     */
    fun serializeItems(): String? {
        if (!headBidding) return null
        val sorted = ArrayList(items)
        Collections.sort(sorted)
        val sb = StringBuilder()
        for (i in sorted.indices) {
            val loader = sorted[i]
            sb.append(loader.loaderType.getTypeName())
                .append(separator)
                .append(loader.getPlacementKey())
                .append(separator)
                .append(loader.getEcpm())
            if (i < sorted.size - 1) {
                sb.append(listSeparator)
            }
        }
        return sb.toString()
    }

    private fun buildKey(): String {
        return adSlot.getSlotId().toString() + StringFog.decrypt("") + listener.getConfigVersion()
    }

    fun hasStarted(): Boolean {
        return started
    }

    /**
     * Starts a non-forced load with MtrRqTp.RT and no extra params.
     */
    fun load(context: Context, force: Boolean) {
        startLoad(context, force, MtrRqTp.RT, null)
    }

    /**
     * Skips loaders whose type cannot work, loaders reporting a not-met reason, and on force those
     * without load enabled; if none is started, running is reset at once and the controller is
     * told via showNextSource with keepFailure false.
     */
    open fun startLoad(context: Context, force: Boolean, requestType: MtrRqTp, params: Map<String, Any?>?) {
        if (!running) {
            var activeCount = 0
            running = true
            started = true
            for (loader in items) {
                if (!loader.loaderType.canWork()) continue
                loader.getNotMetReason()?.let { reasonStr ->
                    if (ArmadaManager.sDebugMode) {
                        AppLog.logWarn(adSlot, loader.getDescription() + StringFog.decrypt("") + reasonStr)
                    }
                } ?: run {
                    if (force && !loader.isLoadEnabled()) {
                        if (ArmadaManager.sDebugMode) {
                            AppLog.logWarn(adSlot, loader.getDescription() + StringFog.decrypt(""))
                        }
                    } else {
                        activeCount++
                        loader.setListenerAsync(this)
                        loader.loadAsync(context, requestType, force, params)
                    }
                }
            }
            // Only one timeout stays queued; a timeout of 5 posts the task 5000 ms later.
            handler.removeCallbacks(refreshTask)
            if (activeCount > 0) {
                handler.postDelayed(refreshTask, timeout * 1000L)
            } else {
                running = false
                listener.showNextSource(this, false)
            }
        }
    }

    /**
     * Scans in priority order: with prefetch before ready, a loading loader with nothing cached
     * hides lower loaders, sets REQUESTING and returns false; the first loader with a cache is
     * recorded, sets SUCCESS and returns true; with nothing cached it returns false without a
     * status change.
     */
    fun pickLoadable(): Boolean {
        for (i in items.indices) {
            val loader = items[i]
            if (loader.isLoading() && loader.getCachedCount() == 0 && prefetch && !ready) {
                CacheStateRecorder.updateStatus(adSlot.getSlotId(), CacheStateRecorder.CacheStatus.CACHE_STATUS_REQUESTING)
                return false
            }
            if (loader.getCachedCount() > 0) {
                recordSelection(loader, i)
                CacheStateRecorder.updateStatus(adSlot.getSlotId(), CacheStateRecorder.CacheStatus.CACHE_STATUS_SUCCESS)
                return true
            }
        }
        return false
    }

    /**
     * Returns the first non-null peeked material among cached loaders, only when pickLoadable
     * succeeds.
     */
    fun getFirstLoaded(): BaseMaterial? {
        return if (pickLoadable()) {
            items.asSequence()
                .filter { it.getCachedCount() > 0 }
                .mapNotNull { it.peekMaterial() }
                .firstOrNull()
        } else {
            null
        }
    }

    /**
     * Sums cached counts in order but, with prefetch before ready, stops after the first loading
     * loader with its count included: [A 1, B loading with 2, C 3] gives 3.
     */
    fun countAvailable(): Int {
        var count = 0
        for (loader in items) {
            count += loader.getCachedCount()
            if (loader.isLoading() && prefetch && !ready) {
                return count
            }
        }
        return count
    }

    /**
     * The first pass stops early once cached counts cover remaining, so a blocking loader further
     * down is not checked: with remaining 2 and A holding 2, a later empty loading loader does not
     * block. The second pass polls each cached loader for what is still missing and tags each
     * material with the loader count, the loader's index and its description.
     */
    fun collectItems(
        context: Context,
        remaining: Int,
        recorder: ResultRecorder,
        dedup: MaterialDedupFilter
    ): List<BaseMaterial> {
        val result = ArrayList<BaseMaterial>()
        var allReady = true
        var available = 0

        // Collection is skipped only while an earlier loader with nothing cached is still loading
        for (loader in items) {
            if (loader.isLoading() && loader.getCachedCount() == 0 && prefetch && !ready) {
                allReady = false
                break
            }
            if (loader.getCachedCount() <= 0) continue
            available += loader.getCachedCount()
            if (ArmadaManager.sDebugMode) {
                AppLog.logInfo(adSlot, StringFog.decrypt("") + remaining + StringFog.decrypt("") + loader.getDescription())
            }
            if (available >= remaining) break
        }

        if (allReady) {
            val size = items.size
            for (i in 0 until size) {
                val loader = items[i]
                if (loader.getCachedCount() > 0) {
                    val materials = loader.pollMaterials(context, remaining - result.size, dedup)
                    for (mat in materials) {
                        recorder.record(loader, mat)
                        mat.impressionType = size
                        mat.showType = i
                        mat.channelTag = loader.getDescription()
                    }
                    result.addAll(materials)
                }
                if (result.size >= remaining) break
            }
        }
        return result
    }

    /**
     * Every loader callback only posts scheduleRefresh, so all outcome decisions happen on the
     * main thread.
     */
    override fun onLoaderSucceed() {
        scheduleRefresh()
    }

    override fun onLoaderFailed() {
        scheduleRefresh()
    }

    override fun onLoaderEcpmUpdated() {
        scheduleRefresh()
    }

    override fun onLoaderEcpmUpdateFailed() {
        scheduleRefresh()
    }

    override fun onRefillNeeded() {
        scheduleRefresh()
    }

    /**
     * On the main thread turns prefetch off for good, clears pending and dispatches with
     * keepFailure true.
     */
    fun reloadAsync() {
        handler.post(object : Runnable {
            override fun run() {
                prefetch = false
                pending = false
                if (ArmadaManager.sDebugMode) {
                    AppLog.logWarn(adSlot, describeItems() + StringFog.decrypt(""))
                }
                dispatchState(true)
            }
        })
    }

    private fun notifyListener() {
        if (ArmadaManager.sDebugMode) {
            AppLog.logError(adSlot, StringFog.decrypt("") + describeItems() + StringFog.decrypt(""))
        }
        listener.notifySourceUpdate(this)
    }

    /**
     * Ends the run without enough cached and hands over through showNextSource.
     */
    private fun stopLoading(keepFailure: Boolean) {
        if (ArmadaManager.sDebugMode) {
            AppLog.logError(adSlot, StringFog.decrypt("") + describeItems() + StringFog.decrypt(""))
        }
        running = false
        handler.removeCallbacks(refreshTask)
        listener.showNextSource(this, keepFailure)
    }

    /**
     * Ends the run as filled and hands over through scheduleSource.
     */
    private fun finishLoading(keepFailure: Boolean) {
        if (ArmadaManager.sDebugMode) {
            AppLog.logWarn(adSlot, StringFog.decrypt("") + describeItems() + StringFog.decrypt(""))
        }
        running = false
        handler.removeCallbacks(refreshTask)
        listener.scheduleSource(this, keepFailure)
    }

    /**
     * Leaves the run going and reports partial results through finishSource.
     */
    private fun notifyPartial(keepFailure: Boolean) {
        if (ArmadaManager.sDebugMode) {
            AppLog.logWarn(adSlot, StringFog.decrypt("") + describeItems() + StringFog.decrypt(""))
        }
        listener.finishSource(this, keepFailure)
    }

    /**
     * Acts only while running and once ready or no loader has eCPM pending, which is always the
     * case without headBidding; before ready with prefetch the priority-respecting dispatchFirst
     * is used.
     */
    private fun scheduleRefresh() {
        handler.post {
            if (running && (ready || hasNoPendingItems())) {
                val sorted = ArrayList(items)
                Collections.sort(sorted)
                items = CopyOnWriteArrayList(sorted)
                if (prefetch && !ready) {
                    dispatchFirst()
                } else {
                    dispatchState(false)
                }
            }
        }
    }

    private fun hasNoPendingItems(): Boolean {
        if (!headBidding) return true
        for (loader in items) {
            if (loader.isEcpmPendingFlag()) return false
        }
        return true
    }

    /**
     * Notifies the controller at most once per group, since selectionMade is never reset.
     */
    private fun selectItem(loader: BaseMaterialLoader, index: Int) {
        if (!selectionMade) {
            selectionMade = true
            selectedIndex = index
            selectedType = loader.getDescription()
            notifyListener()
        }
    }

    /**
     * selectedIndex and selectedType are fixed by the first selectItem, while selectedPosition and
     * selectedName are overwritten by each recordSelection.
     */
    var selectedIndex = -1
    var selectedType = ""
    var selectedPosition = -1
    var selectedName = ""

    private fun recordSelection(loader: BaseMaterialLoader, index: Int) {
        selectedName = loader.getDescription()
        selectedPosition = index
    }

    /**
     * Counts every cached loader regardless of order, and anyLoading only notices loaders with
     * nothing cached; with threshold 3, [A 2 cached, B loading empty] is partial, but once B ends
     * empty it stops without being filled.
     */
    private fun dispatchState(keepFailure: Boolean) {
        var totalCached = 0
        var anyLoading = false
        for (i in items.indices) {
            val loader = items[i]
            if (loader.getCachedCount() > 0) {
                selectItem(loader, i)
                recordSelection(loader, i)
                totalCached += loader.getCachedCount()
            } else if (loader.isLoading()) {
                anyLoading = true
            }
        }
        // A threshold of 0 always takes this branch.
        if (totalCached >= threshold) {
            if (ArmadaManager.sDebugMode) {
                AppLog.logInfo(adSlot, totalCached.toString() + StringFog.decrypt(""))
            }
            finishLoading(keepFailure)
        } else if (!anyLoading) {
            stopLoading(keepFailure)
        } else if (totalCached > 0) {
            notifyPartial(keepFailure)
        }
    }

    // Walks loaders in priority order and stops at the first one still loading
    // or once the threshold is reached
    private fun dispatchFirst() {
        val size = items.size
        var totalCached = 0
        var anyLoading = false
        var i = 0
        while (i < size) {
            val loader = items[i]
            if (loader.isLoading()) {
                totalCached += loader.getCachedCount()
                anyLoading = true
                break
            }
            if (loader.getCachedCount() > 0) {
                selectItem(loader, i)
                recordSelection(loader, i)
                totalCached += loader.getCachedCount()
                if (totalCached >= threshold) {
                    break
                }
            }
            i++
        }

        // Remaining loaders are only offered to selectItem; their caches no longer add to the
        // total.
        while (i < size) {
            val loader = items[i]
            if (loader.getCachedCount() > 0) {
                selectItem(loader, i)
            }
            i++
        }

        // A loading loader's cache still counts but blocks finishing: with threshold 2 and [A 1, B
        // loading with 1], the total reaches 2 yet the result is partial.
        if (!anyLoading) {
            if (totalCached >= threshold) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.logInfo(adSlot, totalCached.toString() + StringFog.decrypt(""))
                }
                finishLoading(false)
            } else {
                stopLoading(false)
            }
        } else if (totalCached > 0) {
            notifyPartial(false)
        }
    }

    /**
     * Re-checks already posted by scheduleRefresh then do nothing, as they require running.
     */
    fun release() {
        for (loader in items) {
            loader.setListenerAsync(null)
        }
        handler.removeCallbacks(refreshTask)
        running = false
    }

    fun getItemCount(): Int {
        return items.size
    }
}

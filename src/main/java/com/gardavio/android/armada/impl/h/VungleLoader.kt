/*
 * Shared request logic for Vungle placements, with subclasses deciding which material to create.
 * requestMaterial uses the SDK's playable and initialized state to pick a path. It hands out an
 * already-cached ad at once, starts an SDK load, or queues itself in VungleInitializer until init
 * finishes, which later calls loadAd or failLoad. Two flags guard the flow, and materials clear
 * the first one through resetLoading.
 */
package com.gardavio.android.armada.impl.h

import android.content.Context
import com.gardavio.android.armada.impl.LoadImpl
import com.gold.miner.mania.StringFog
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

abstract class VungleLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    /**
     * True from the moment a material is created until resetLoading, meaning an ad for this
     * placement is out and not yet ended.
     */
    private var loading = false
    /**
     * True while a request awaits a load callback; callbacks arriving when it is false are
     * ignored.
     */
    private var requestPending = false

    /**
     * 广告加载完成监听
     */
    private val loadCallback = object : LoadAdCallback {
        override fun onAdLoad(placement: String) {
            // Only the first matching load result for an outstanding request creates a material;
            // this also marks the placement as handed out.
            if (mPlacement == placement && requestPending) {
                loading = true
                requestPending = false
                createMaterial()
            }
        }

        override fun onError(placement: String, throwable: VungleException) {
            if (mPlacement == placement && requestPending) {
                requestPending = false
                // 加载失败
                onLoadFailed(StringFog.decrypt(""))
            }
        }
    }

    /**
     * If querying the SDK throws, the request fails here before requestPending is set.
     */
    override fun requestMaterial(context: Context, count: Int) {
        val canPlay: Boolean
        val sdkInit: Boolean
        try {
            canPlay = Vungle.canPlayAd(mPlacement)
            sdkInit = Vungle.isInitialized()
        } catch (e: Exception) {
            onLoadFailed(e)
            return
        }

        requestPending = true

        ArmadaInitializer2.ensureInitialized()


        // Example: loading false and canPlay true creates the material immediately. canPlay false
        // loads or queues, whatever loading is. Loading true with canPlay true fails.
        if (!loading && canPlay) {
            // 如果已经加载完毕
            loading = true
            requestPending = false
            createMaterial()
        } else if (!canPlay) {
            if (sdkInit) {
                Vungle.loadAd(mPlacement, loadCallback)
            } else {
                VungleInitializer.instance.addPendingLoader(this)
            }
        } else {
            // an ad for this placement has already been handed out and has not ended yet
            requestPending = false
            onLoadFailed(StringFog.decrypt(""))
        }
    }

    fun loadAd() {
        Vungle.loadAd(mPlacement, loadCallback)
    }

    fun failLoad() {
        onLoadFailed(StringFog.decrypt(""))
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun onTimeOut() {
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    /**
     * A fixed id returned for every Vungle loader.
     */
    override fun getSspId(): Int {
        return 21
    }

    abstract fun createMaterial()

    override fun destroy() {

    }

    fun resetLoading() {
        loading = false
    }
}

package com.gardavio.android.armada.impl.mopub

import com.mopub.nativeads.NativeAd
import java.util.concurrent.CopyOnWriteArrayList

/**
 * MoPub native ads loaded ahead and not handed out; a new request starts from an empty cache, and
 * the ads it drops are destroyed.
 */
internal class NativeAdCache private constructor() {

    private val ads = CopyOnWriteArrayList<NativeAd>()

    fun clear() {
        for (ad in ads) {
            ad.destroy()
        }
        ads.clear()
    }

    companion object {
        val instance by lazy { NativeAdCache() }
    }
}

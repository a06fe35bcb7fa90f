/*
 * A mutable holder that pairs a key and a url with an image type, a bitmap and a set of ads; it
 * has no logic of its own.
 */
package com.gardavio.android.armada.cache

import android.graphics.Bitmap

import com.gardavio.android.armada.core.EmbeddedMaterialAd

/**
 * hold the cache info
 */
class CacheRecord {
    var key: String? = null
    var url: String? = null
    var options: MtrImT? = null
    var callbacks: HashSet<EmbeddedMaterialAd> = HashSet<EmbeddedMaterialAd>()
    var bitmap: Bitmap? = null
}

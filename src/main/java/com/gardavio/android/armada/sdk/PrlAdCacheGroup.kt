package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.loader.BaseMaterialLoader

/**
 * Group for parallel-load (MtrRqTp.PRL) requests: every loader loads at once and the group
 * never waits for a higher-priority loader (no prefetch), and takes no part in head bidding.
 */
class PrlAdCacheGroup(
    adSlot: AdContext,
    refillEnabled: Boolean,
    timeout: Int,
    listener: MaterialController,
    loaders: ArrayList<BaseMaterialLoader>,
    threshold: Int
) : AdCacheGroup(adSlot, false, refillEnabled, timeout, listener, loaders, threshold, false)

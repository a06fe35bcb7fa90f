package com.gardavio.android.armada.impl.cms

import android.content.Context
import com.android.cms.ads.CmsAds
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.PLF

/**
 * Starts the CMS ad SDK with armada's host context before a CMS loader's request, once per host
 * (armada started again for a new application instance starts it again), and marks the CMS
 * platform initialised. Until armada has a host context the SDK stays unstarted and its loads fail.
 */
internal object ArmadaInitializer2 {

    private var startedWith: Context? = null

    @Synchronized
    fun ensureInitialized() {
        val context = ArmadaInitializer.hostContext ?: return
        if (context === startedWith) {
            return
        }
        CmsAds.init(context)
        PLF.cms.onInitialized(CmsAds.VERSION)
        startedWith = context
    }
}

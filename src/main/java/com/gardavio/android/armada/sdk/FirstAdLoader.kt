package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.core.FullScreenMaterial
import com.gardavio.android.armada.utility.AppLog
import com.gold.miner.mania.StringFog

class FirstAdLoader(adContext: AdContext): MaterialController(adContext) {

    fun scheduleShow(context: Context): FullScreenMaterial? {
        if (ArmadaManager.sDebugMode) {
            AppLog.logInfo(getAdSpec(), StringFog.decrypt(""))
        }
        val sources = collectSources(context, 1)
        var adData: FullScreenMaterial? = null

        if (sources.isNotEmpty()) {
            val source = sources[0]
            if (source is FullScreenMaterial) {
                adData = source
            }
        }

        return adData
    }

}

/*
 * Requests materials through the inherited collectMaterials with a count argument of 1 and returns
 * the first one only if it is a FullScreenMaterial.
 */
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
        val materials = collectMaterials(context, 1)
        var adData: FullScreenMaterial? = null

        if (materials.isNotEmpty()) {
            val material = materials[0]
            // An empty list or a first material of another type yields null.
            if (material is FullScreenMaterial) {
                adData = material
            }
        }

        return adData
    }

}

/*
 * Requests a single material from the inherited collectMaterials and returns it typed as
 * LoadedMaterial.
 */
package com.gardavio.android.armada.sdk

import android.content.Context

import com.gardavio.android.armada.core.LoadedMaterial
import com.gardavio.android.armada.utility.AppLog
import com.gold.miner.mania.StringFog

/**
 * Returns the first collected material, or null when there is none.
 */
class SingleMaterialSource(context: AdContext) : MaterialController(context) {

    fun scheduleShow(activity: Context): LoadedMaterial? {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logInfo(getAdSpec(), StringFog.decrypt(""))
        }
        val materials = super.collectMaterials(activity, 1)
        // The cast is unchecked; an element of another type throws ClassCastException instead of
        // returning null.
        return if (materials.isNotEmpty()) materials[0] as LoadedMaterial else null
    }
}

/*
 * Requests one material from the inherited collectMaterials and adapts it to MaterialCore,
 * wrapping the embedded, strip and action kinds in their matching wrapper types.
 */
package com.gardavio.android.armada.sdk

import android.content.Context

import com.gardavio.android.armada.core.ActionMaterial
import com.gardavio.android.armada.core.ActionMaterialWrapper
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.MaterialCore
import com.gardavio.android.armada.core.MaterialWrapper
import com.gardavio.android.armada.core.PopupStripMaterial
import com.gardavio.android.armada.core.StripMaterial2
import com.gardavio.android.armada.utility.AppLog
import com.gold.miner.mania.StringFog

/**
 * Return custom MaterialCore implementation object
 */
internal class ConvertingMaterialSource(context: AdContext) : MaterialController(context) {

    fun scheduleShow(activity: Context): MaterialCore? {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logInfo(getAdSpec(), StringFog.decrypt(""))
        }
        val materials = super.collectMaterials(activity, 1)
        return if (materials.isNotEmpty()) {
            // Only the first element is used; a kind that matches no branch yields null, just like
            // an empty result.
            when (val material = materials[0]) {
                is MaterialCore -> material
                is EmbeddedMaterialAd -> MaterialWrapper(material)
                is StripMaterial2 -> PopupStripMaterial(material)
                is ActionMaterial -> ActionMaterialWrapper(material)
                else -> null
            }
        } else null
    }
}

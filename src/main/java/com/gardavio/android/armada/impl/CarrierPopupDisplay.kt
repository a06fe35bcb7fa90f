package com.gardavio.android.armada.impl

import android.content.Context
import android.content.Intent
import com.gardavio.android.armada.api.IPopupMaterial

/**
 * Shows a popup material in [ArmadaCarrierActivity]: the material is deposited with the armada
 * manager under a fresh key, and the activity withdraws it by that key.
 */
class CarrierPopupDisplay(context: Context) : IPopupDisplay {

    private val appContext: Context = context.applicationContext ?: context

    override fun showAsPopup(material: IPopupMaterial, style: String?) {
        val manager = ArmadaInitializer.sArmada?.armadaManager ?: return
        val key = nextKey()
        manager.depositMaterial(key, material)
        val intent = Intent(appContext, ArmadaCarrierActivity::class.java)
        intent.putExtra(ArmadaBaseActivity.spaceIdExtra, material.getMaterialSpace())
        intent.putExtra(ArmadaCarrierActivity.styleKey, style)
        intent.putExtra(ArmadaCarrierActivity.materialIdKey, key)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        appContext.startActivity(intent)
    }

    companion object {
        private var lastKey = 0L

        /** A key that no other deposited material has: the time, made unique. */
        @Synchronized
        private fun nextKey(): Long {
            lastKey = maxOf(System.currentTimeMillis(), lastKey + 1)
            return lastKey
        }
    }
}

package com.dorvitec.business.func

import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.func.record.dp.DPManager
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.MaterialController
import java.lang.reflect.Proxy

/** Test side of the app's ad features: the data points they record, slots with no network, a popup. */
object RecordedAds {

    /** "name space event-id" of each recordAD… call the app makes after [record] replaced its data points. */
    val ads = mutableListOf<String>()

    fun record() {
        ads.clear()
        wwkk.Ext.setDPManager(Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(DPManager::class.java)
        ) { _, method, args ->
            if (method.name.startsWith("recordAD")) synchronized(ads) {
                ads += "${method.name} ${args[0]} ${args.filterIsInstance<String>().firstOrNull()}"
            }
            null
        } as DPManager)
    }

    /** A slot whose only network is one no loader serves: its requests end in failure. */
    fun slotWithoutNetwork(space: Int) {
        Fluyt.armada.testArmadaConfig.skipConfigUpdating(true)
        Fluyt.armada.testArmadaConfig.addGroup(
            space, arrayOf("absent"), doubleArrayOf(1.0), 1, false, false, false
        )
    }

    /**
     * Drops the requests the slots still hold. Armada cancels them when the next test's application
     * starts it again, and the cancel's report stops at a hidden system-service name
     * (DeviceInfoUtils.isScreenOn); on a device the process never starts Armada twice.
     */
    fun forgetRequests() {
        val sources = ArmadaManager::class.java.getDeclaredField("sources").apply { isAccessible = true }
        val request = MaterialController::class.java.getDeclaredField("request").apply { isAccessible = true }
        for (controller in (sources.get(ArmadaManager.instance) as Map<*, *>).values) request.set(controller, null)
    }

    /** A loaded popup as a network would hand it over. */
    class Popup : IPopupMaterial {
        var shown = 0
        var click: OnMaterialClickListener? = null
        var close: OnMaterialCloseListener? = null
        override val materialType = 2
        override val isExpired = false
        override fun getRequestTime() = 0L
        override fun getMaterialSpace() = 0
        override fun getRequestType() = MtrRqTp.values()[0]
        override fun setOnMaterialClickListener(mcl: OnMaterialClickListener) { click = mcl }
        override fun setOnMaterialCloseListener(mcl: OnMaterialCloseListener) { close = mcl }
        override fun destroy() {}
        override fun isShownTopOnLS() = false
        override fun onClose() {}
        override fun showAsPopup() { shown++ }
        override fun showAsPopup(type: Int) = showAsPopup()
        override fun showAsPopup(type: Int, delay: Long) = showAsPopup()
        override fun showAsPopup(type: Int, delay: Long, duration: Long) = showAsPopup()
    }
}

package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.compat.ArmadaViewCompat
import java.lang.ref.WeakReference

/**
 * What one show or fetch call of a slot left for the moment its material arrives: the listener
 * proxies, the fetch callback and where the material goes.
 */
class MaterialConfig(
    val materialId: Int,
    val materialClickListenerProxy: OnMaterialClickListenerProxy,
    val materialCloseListenerProxy: OnMaterialCloseListenerProxy,
    var fetchCallback: FluytManager.IFetchCallBack?
) {
    var materialViewCompat: WeakReference<ArmadaViewCompat>? = null
    var wkBaseMaterialViewCompat: WKBaseMaterialViewCompat? = null
    var customMaterialView: ICustomMaterialView? = null
    var parentView: WeakReference<ViewGroup>? = null
    var context: Context? = null
    var materialIncentiveListener: IIncentiveMaterialListener? = null

    /** Lets go of the listeners, the callback and the views: a material that arrives later reaches none. */
    fun clear() {
        materialClickListenerProxy.listener = null
        materialCloseListenerProxy.listener = null
        fetchCallback = null
        materialViewCompat = null
        wkBaseMaterialViewCompat = null
        customMaterialView = null
        parentView = null
        context = null
        materialIncentiveListener = null
    }
}

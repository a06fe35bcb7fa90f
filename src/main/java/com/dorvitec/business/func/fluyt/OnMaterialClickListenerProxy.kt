package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.OnMaterialClickListener

/** Hands a material's click on to the listener it wraps, if any. */
class OnMaterialClickListenerProxy(var listener: OnMaterialClickListener?) : OnMaterialClickListener {
    override fun onMaterialClick() {
        listener?.onMaterialClick()
    }
}

package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.OnMaterialCloseListener

/** Hands a material's close on to the listener it wraps, if any. */
class OnMaterialCloseListenerProxy(var listener: OnMaterialCloseListener?) : OnMaterialCloseListener {
    override fun onMaterialClose() {
        listener?.onMaterialClose()
    }
}

package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.IIncentiveMaterialListener

/** Hands a rewarded material's reward and dismissal on to the listener it wraps, if any. */
class OnMaterialIncentiveListenerProxy(var listener: IIncentiveMaterialListener?) : IIncentiveMaterialListener {
    override fun onRewarded(amount: Float, label: String) {
        listener?.onRewarded(amount, label)
    }

    override fun onDismiss() {
        listener?.onDismiss()
    }
}

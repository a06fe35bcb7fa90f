package com.gardavio.android.armada.core

import android.content.Context
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.impl.IIncentiveMaterialImplListener
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdContext
import com.gardavio.android.armada.sdk.EventDispatcher

/**
 * An incentive (rewarded) material: its network shows it full screen, and reports a reward or a
 * dismissal without reward, which go to the app's [IIncentiveMaterialListener].
 */
open class FullScreenMaterial(
    ad: AdContext,
    impl: MaterialImpl,
    validDuration: Long,
    index: Int
) : ActionMaterial(ad, impl, validDuration, index), IIncentiveMaterial, IIncentiveMaterialImplListener {

    private var incentiveListener: IIncentiveMaterialListener? = null

    init {
        (impl as? IncentiveMaterialImpl)?.setIncentiveMaterialImplListener(this)
    }

    override fun setIncentiveMaterialListener(listener: IIncentiveMaterialListener) {
        incentiveListener = listener
    }

    override fun show(context: Context): Boolean {
        val incentiveImpl = materialImpl as? IncentiveMaterialImpl ?: return false
        // the ad's own activity is about to open: let the activity tracker pair it with this material
        EventDispatcher.notifyInit(this)
        val shown = incentiveImpl.show(context)
        if (shown) {
            onShown()
        }
        return shown
    }

    override fun performAction(context: Context): Boolean {
        return show(context)
    }

    /** The user earned the reward. */
    override fun onRewarded(amount: Float, type: String) {
        incentiveListener?.onRewarded(amount, type)
    }

    /** The ad was closed before the reward was earned. */
    override fun onDismiss() {
        incentiveListener?.onDismiss()
    }
}

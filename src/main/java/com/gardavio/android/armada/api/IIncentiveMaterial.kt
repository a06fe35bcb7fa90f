package com.gardavio.android.armada.api

import android.content.Context

/**
 * A rewarded material: shown full screen, it tells its listener when the reward is earned.
 */
interface IIncentiveMaterial : IMaterial {
    /** Shows the material; false if it could not be shown. */
    fun show(context: Context): Boolean

    fun setIncentiveMaterialListener(listener: IIncentiveMaterialListener)
}

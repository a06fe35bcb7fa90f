package com.gardavio.android.armada.impl

/**
 * What an [IncentiveMaterialImpl] tells its armada material about the reward.
 */
interface IIncentiveMaterialImplListener {
    fun onRewarded(amount: Float, type: String)
    fun onDismiss()
}

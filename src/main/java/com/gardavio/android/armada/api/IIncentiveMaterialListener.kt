package com.gardavio.android.armada.api

/** Told when a rewarded material earns its reward and when it goes away. */
interface IIncentiveMaterialListener {
    fun onRewarded(amount: Float, label: String)

    fun onDismiss()
}

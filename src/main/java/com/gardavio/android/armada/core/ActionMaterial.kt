package com.gardavio.android.armada.core

import android.content.Context
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdContext

/**
 * A material shown by an action of its network SDK (a full-screen rewarded ad, a notification)
 * rather than laid out in a view.
 */
abstract class ActionMaterial(
    ad: AdContext,
    impl: MaterialImpl,
    validDuration: Long,
    index: Int
) : BaseMaterial(ad, impl, validDuration, index) {

    /** Runs the display action; returns whether it ran. */
    abstract fun performAction(context: Context): Boolean
}

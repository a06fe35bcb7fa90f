/*
 * Shows a notification material through its network. Both showAsNotification and performAction act
 * only when the impl is a notification impl. showAsNotification posts the notification and then
 * records the show; performAction runs the same path and reports whether it ran.
 */
package com.gardavio.android.armada.core

import android.content.Context
import com.gardavio.android.armada.api.INotificationMaterial
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.NotificationMaterialImpl
import com.gardavio.android.armada.sdk.AdContext

/**
 * A notification material: its network posts it as a system notification.
 */
open class LoadedMaterial(
    ad: AdContext,
    impl: MaterialImpl,
    validDuration: Long,
    index: Int
) : ActionMaterial(ad, impl, validDuration, index), INotificationMaterial {

    override fun showAsNotification() {
        // With any other impl kind nothing is posted and no show is recorded.
        val notificationImpl = materialImpl as? NotificationMaterialImpl ?: return
        notificationImpl.showAsNotification()
        onShown()
    }

    override fun performAction(context: Context): Boolean {
        // The impl kind is checked here as well, so the caller gets false instead of a silent
        // no-op.
        if (materialImpl !is NotificationMaterialImpl) {
            return false
        }
        showAsNotification()
        return true
    }
}

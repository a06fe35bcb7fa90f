package com.gardavio.android.armada.api

/**
 * A material delivered as a notification.
 */
interface INotificationMaterial : IMaterial {
    fun showAsNotification()
}

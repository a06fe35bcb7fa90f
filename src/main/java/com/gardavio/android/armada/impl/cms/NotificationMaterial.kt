/*
 * Wraps a loaded NotificationLoader so it can be shown as a notification. The listener set at
 * construction forwards exposures to onSSPShown and clicks to onClick.
 */
package com.gardavio.android.armada.impl.cms

import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.NotificationLoader
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.NotificationMaterialImpl

class NotificationMaterial(private val loader: NotificationLoader) : NotificationMaterialImpl() {

    init {
        // Replace the load listener with one that forwards exposures and clicks
        loader.setNotificationListener(object : NotificationLoader.NotificationListener {
            override fun onLoadSuccess() {
                //do nothing
            }

            override fun onLoadError(error: AdError?) {

            }

            override fun onNotificationExposure() {
                // The ad counts as shown when the loader reports exposure, not when
                // showAsNotification is called.
                onSSPShown()
            }

            override fun onNotificationClicked() {
                onClick()
            }

        })
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_CMS_NOTIFICATION
    }

    override fun showAsNotification() {
        loader.show()
    }

    /**
     * Unlike the other materials, destroy leaves the loader and its listener untouched.
     */
    override fun destroy() {

    }
}

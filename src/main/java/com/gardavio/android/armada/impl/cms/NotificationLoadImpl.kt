/*
 * Requests one notification ad from the cms loader and reports the result through LoadImpl.
 * requestMaterial creates a new NotificationLoader, sets the encoded extras when they are
 * non-empty, installs a listener and starts loading. A successful load wraps the loader in a
 * NotificationMaterial. No ecpm is parsed and supportEcpmUpdate is not overridden here, and
 * failures pass the error code along with the message.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.NotificationLoader
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.NotificationMaterialLoaderType
import java.util.HashMap

class NotificationLoadImpl(id: Int, placement: String) : LoadImpl(id, placement) {

    /**
     * Zero limit, with supportTimeOut() returning false.
     */
    override fun getMaxTimeOutTime(): Long = 0L

    override fun onTimeOut() {
    }

    /**
     * The loader type constant is returned directly, without a getLoaderSource helper.
     */
    override fun getLoaderType(): IMaterialLoaderType = NotificationMaterialLoaderType.cms_notification

    override fun getSspId(): Int {
        return 66
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun requestMaterial(context: Context, count: Int) {
        // Delegates with requestHigh false and an empty extras map.
        requestMaterial(context, count, false, HashMap())
    }


    override fun requestMaterial(
        context: Context,
        count: Int,
        requestHigh: Boolean,
        extras: Map<String, String>
    ) {
        // The initializer runs before the loader is created.
        ArmadaInitializer2.ensureInitialized()
        val loader = AdLoaderFactory.createNotificationLoader()
        loader.adUnit = mPlacement
        val encodedExtras = ExtrasBuilder().setFlag(requestHigh).putParams(extras).build()

        if (!TextUtils.isEmpty(encodedExtras)) {
            loader.setExtra(encodedExtras)
        }

        loader.setNotificationListener(object : NotificationLoader.NotificationListener {
            // No extras are delivered to this callback, so no ecpm is reported; the loader itself
            // becomes the material.
            override fun onLoadSuccess() {
                val material = NotificationMaterial(loader)
                onLoadSucceed(material)
            }

            override fun onLoadError(error: AdError?) {
                if (error != null) {
                    // Both code and message are forwarded; a null error falls back to the
                    // message-only overload with an empty string.
                    onLoadFailed(error.errorCode, error.errorMessage)
                } else {
                    onLoadFailed("")
                }
            }

            // Click and exposure are ignored until NotificationMaterial replaces this listener.
            override fun onNotificationClicked() {
            }

            override fun onNotificationExposure() {
            }
        })


        loader.loadAd()
    }
}

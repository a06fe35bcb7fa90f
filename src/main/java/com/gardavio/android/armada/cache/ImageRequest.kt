/*
 * An ImageTarget that blurs each bitmap it is given and shows the result in its view. showBitmap
 * posts startBlur to the main thread. startBlur starts a BlurTask on
 * DeviceInfoUtils.singleThreadExecutor, and that task's onPostExecute calls display. A cancel can
 * land while a blur is running, so both display and cancel check cancelled and the held bitmap,
 * and they drop the CacheManager callback along whichever path finishes last.
 */
package com.gardavio.android.armada.cache

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.utility.DeviceInfoUtils

class ImageRequest : ImageTarget {

    private var task: BlurTask? = null
    private var cancelled: Boolean = false
    private var bitmap: Bitmap? = null

    constructor(ad: EmbeddedMaterialAd, view: ImageView, url: String, type: MtrImT) : super(ad, view, url, type) {}

    override fun showBitmap(b: Bitmap) {
        // AsyncTask must be executed from the main thread, hence the post before the task starts.
        Handler(Looper.getMainLooper()).post { startBlur(b) }
    }

    private fun startBlur(b: Bitmap) {
        val image = viewRef.get()
        if (!cancelled && image != null) {
            task = BlurTask(this)
            task!!.executeOnExecutor(DeviceInfoUtils.singleThreadExecutor, b)
        }
    }

    fun display(b: Bitmap?) {
        if (b != null) {
            val image = viewRef.get()
            // If the request was cancelled or viewRef yields no view, the blurred bitmap is
            // recycled rather than shown.
            if (!cancelled && image != null) {
                bitmap = b
                image.setImageBitmap(b)
            } else {
                b.recycle()
                CacheManager.instance.cancelRequest(this)
            }
        } else if (cancelled) {
            CacheManager.instance.cancelRequest(this)
        }
    }

    override fun cancel(): Boolean {
        val image = viewRef.get()
        if (image != null) {
            image.setImageBitmap(null)
            image.removeOnAttachStateChangeListener(this)
        }
        cancelled = true
        if (bitmap != null) {
            if (!bitmap!!.isRecycled) {
                bitmap!!.recycle()
            }

            CacheManager.instance.cancelRequest(this)
        } else if (task == null) {
            CacheManager.instance.cancelRequest(this)
        }

        bitmap = null
        return true
    }
}

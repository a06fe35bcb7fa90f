/*
 * Binds one cache key to one ImageView for a given material. It remembers the hosting activity's
 * hash so the registry can cancel the binding by activity, and it refreshes that hash each time
 * the view is attached. Bitmaps are delivered on the main thread. cancel clears the view and
 * withdraws the request from CacheManager.
 */
package com.gardavio.android.armada.cache

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import java.lang.ref.WeakReference

open class ImageTarget(var material: EmbeddedMaterialAd, view: ImageView, val key: String, val type: MtrImT) : View.OnAttachStateChangeListener {

    /**
     * Weak, so a pending request does not keep the view alive; view reads null once the view is
     * collected.
     */
    var viewRef: WeakReference<ImageView> = WeakReference(view)

    /**
     * Stays 0 when no activity is found in the view's context or parents.
     */
    var activityHash: Int = 0
        private set

    val view: ImageView?
        get() = viewRef.get()

    init {
        val activity = findActivity(view)
        if (activity != null) {
            activityHash = activity.hashCode()
        }

        view.addOnAttachStateChangeListener(this)
    }

    /**
     * Posting to the main looper lets the cache deliver from any thread; if the view is gone by
     * then, the bitmap is dropped.
     */
    open fun showBitmap(bitmap: Bitmap) {
        Handler(Looper.getMainLooper()).post {
            val v = viewRef.get()
            v?.setImageBitmap(bitmap)
        }
    }

    /**
     * Returns true in every case, so callers in the registry always remove the target after
     * calling this.
     */
    open fun cancel(): Boolean {
        val v = viewRef.get()
        if (v != null) {
            v.setImageBitmap(null)
            v.removeOnAttachStateChangeListener(this)
        }

        CacheManager.instance.cancelRequest(this)
        return true
    }

    /**
     * Checks only whether a view's own context is an Activity, then recurses up through parents
     * that are Views; returns null at the root.
     */
    private fun findActivity(view: View): Activity? {
        val ctx = view.context
        if (ctx is Activity) {
            return ctx
        }

        val parent = view.parent
        return if (parent is View) {
            findActivity(parent)
        } else {
            null
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        val activity = findActivity(v)
        if (activity != null) {
            activityHash = activity.hashCode()
        }
    }

    override fun onViewDetachedFromWindow(v: View) {

    }
}

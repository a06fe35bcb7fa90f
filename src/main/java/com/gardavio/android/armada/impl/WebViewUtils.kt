package com.gardavio.android.armada.impl

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Finds and releases the WebView inside a network's ad view.
 */
object WebViewUtils {

    /** The first WebView in the view tree of [view] (depth first), or null. */
    fun findWebView(view: View): WebView? {
        if (view is WebView) {
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val found = findWebView(view.getChildAt(i))
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }

    /** Detaches the WebView from its parent and destroys it. */
    fun destroyWebView(webView: WebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.stopLoading()
        webView.removeAllViews()
        webView.destroy()
    }
}

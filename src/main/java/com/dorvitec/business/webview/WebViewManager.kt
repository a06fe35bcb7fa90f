package com.dorvitec.business.webview

import android.content.Intent
import android.webkit.WebView
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import com.dorvitec.webcomponent.defaultwebview.ExtendsWebComponentCallBack

/**
 * The in-app web screen: opens pages in DefaultWebviewActivity, hands it the app's token and, when a
 * screen opens, adds the business library's JavaScript bridge to its web view.
 */
class WebViewManager private constructor() : ExtendsWebComponent.IWebViewSetting {
    companion object {
        /** The name under which pages reach [WKBaseJsInterface]. */
        const val JS_INTERFACE_NAME = "WKBaseJsInterface"

        fun registerInstance() {
            wwkk.Ext.setWebViewManager(WebViewManager())
        }
    }

    fun init() {
        ExtendsWebComponent.getInst().webviewSetting = this
    }

    fun open(url: String) {
        val intent = Intent(wwkk.app(), DefaultWebviewActivity::class.java)
            .putExtra(DefaultWebviewActivity.EXTRA_STRING_URL, url)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        wwkk.app().startActivity(intent)
    }

    override fun getToken(): String = wwkk.getToken()

    override fun getCallback(): ExtendsWebComponentCallBack = screenCallback

    private val screenCallback = object : ExtendsWebComponentCallBack {
        override fun onOpened(activity: DefaultWebviewActivity, webView: WebView) {
            webView.addJavascriptInterface(WKBaseJsInterface(activity), JS_INTERFACE_NAME)
        }

        override fun onLoaded() {}

        override fun onWebviewPaused() {}

        override fun onWebviewResume() {}

        override fun onWebviewDestroyed() {}
    }
}

package com.dorvitec.business.webview

import android.content.Intent
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import com.dorvitec.webcomponent.defaultwebview.ExtendsWebComponentCallBack

/** The in-app web screen: opens pages in DefaultWebviewActivity and hands it the app's token. */
class WebViewManager private constructor() : ExtendsWebComponent.IWebViewSetting {
    companion object {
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

    override fun getCallback(): ExtendsWebComponentCallBack? = null
}

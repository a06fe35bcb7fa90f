package com.dorvitec.webcomponent.defaultwebview;

import android.webkit.WebView;

/** What the host hears of a web screen's life. */
public interface ExtendsWebComponentCallBack {
    void onOpened(DefaultWebviewActivity activity, WebView webView);

    void onLoaded();

    void onWebviewPaused();

    void onWebviewResume();

    void onWebviewDestroyed();
}

package com.dorvitec.webcomponent.defaultwebview;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorvitec.webcomponent.ExtendsWebComponent;

/** The web component's web view: scripts and DOM storage on, and a loading spinner over the page until it is hidden. */
public class ExtendsWebView extends WebView {
    private final ProgressBar mProgress;
    private WebPageStatusListener mWebPageStatusListener;

    public ExtendsWebView(Context context, ExtendsWebComponent.IWebViewSetting setting) {
        super(context);
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        this.mProgress = new ProgressBar(context);
        this.addView(this.mProgress);
    }

    public void setWebPageStatusListener(WebPageStatusListener listener) {
        this.mWebPageStatusListener = listener;
    }

    public void hideProgress() {
        this.mProgress.setVisibility(View.GONE);
    }

    public void handleOnResume() {
        this.onResume();
    }

    /** Nothing inside the page takes the back key here: the screen goes back in its history. */
    public boolean handleBackpress() {
        return false;
    }

    public class IWebViewClient extends WebViewClient {
    }

    public interface WebPageStatusListener {
        void onModulesLoaded();

        void dismissMaskUntilModulesLoaded();
    }
}

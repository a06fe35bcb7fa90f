/*
 * Hosts one full-screen WebView that loads a URL passed in the launching intent, with a toolbar
 * title, back and reload buttons, and a thin top progress bar. onCreate builds the views, reads
 * settings and a callback from the ExtendsWebComponent singleton, parses the intent, optionally
 * appends a session token to the URL and stores a cookie, then loads the page. When a token is
 * requested but absent, it broadcasts within its own package and waits for onTokenUpdated to
 * rebuild the URL and reload. Lifecycle events go to the settings callback when one exists, and
 * onDestroy tears down the WebView and unregisters the token listener.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gold.miner.mania.StringFog;
import com.dorvitec.webcomponent.BaseActivity;
import com.dorvitec.webcomponent.DefaultConfig;
import com.dorvitec.webcomponent.ExtendsWebComponent;
import com.dorvitec.webcomponent.R;

public class DefaultWebviewActivity extends BaseActivity implements ExtendsWebComponent.OnTokenUpdatedListener {
    private static final String TAG = StringFog.decrypt("");
    public static final String EXTRA_STRING_TOAST_ID = StringFog.decrypt("");
    public static final String EXTRA_STRING_URL = StringFog.decrypt("");
    public static final String EXTRA_STRING_PKGNAME = StringFog.decrypt("");
    public static final String EXTRA_INT_ACTION_TYPE = StringFog.decrypt("");
    public static final String EXTRA_BOOL_REQUEST_TOKEN = StringFog.decrypt("");
    public static final String EXTRA_BOOL_SHOW_PROGRESS = StringFog.decrypt("");
    public static final String EXTRA_STRING_ACTION_CONFIRM_TEXT = StringFog.decrypt("");
    public static final String EXTRA_STRING_TITLE = StringFog.decrypt("");
    public static final String EXTRA_STRING_APP_NAME = StringFog.decrypt("");
    public static final String EXTRA_BOOL_NEED_INSTALL = StringFog.decrypt("");
    public static final String EXTRA_BOOL_AUTO_INSTALL = StringFog.decrypt("");
    public static final String EXTRA_BOOL_DOWNLOAD_CONFIRM = StringFog.decrypt("");
    public static final String EXTRA_BOOL_NON_WIFI_REMINDER = StringFog.decrypt("");
    public static final String ACTION_DELETE_NOTIFICATION = StringFog.decrypt("");
    public static final String ACTION_CLICK_NOTIFICATION = StringFog.decrypt("");
    /**
     * Same object as this, kept as a Context for the broadcast and the URL-override delegate.
     */
    private Context mContext;
    /**
     * Cleared when the page asks to keep the mask until its modules load; onPageFinished then
     * leaves the progress visible and onModulesLoaded hides it instead.
     */
    private boolean mDismissProgressWhenFinished = true;
    private ExtendsWebComponentCallBack mExtendsWebComponentCallBack;
    /**
     * Cookie string built lazily from the token and cached; once non-empty it is not rebuilt, even
     * if a later token arrives.
     */
    private String mCookie;
    private ExtendsWebComponent.IWebViewSetting mWebSetting;
    private boolean mShowProgress = true;
    private boolean mRequestToken;
    /**
     * Guards callOnLoaded so the callback sees onLoaded once per activity, not on every reload or
     * navigation that reaches 100 percent.
     */
    private boolean mLoadedMsgSent = false;
    private boolean mTokenExist;
    private String mUrl;
    /**
     * URL from the intent before any token is appended; setupToken always rebuilds mUrl from it,
     * so repeated tokens replace rather than accumulate.
     */
    private String mBaseUrl;
    private RelativeLayout mLayout;
    private String mTitle;
    private View mProcessBar;
    /**
     * Display width in pixels, the full-scale width the progress bar grows toward.
     */
    private int mScreenWidth;
    /**
     * Package-private so ReloadClickListener can reach it; set to null in onDestroy, which the
     * null checks elsewhere rely on.
     */
    ExtendsWebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        this.initView();
        // Settings may be null, and every later use of mWebSetting checks for that.
        this.mWebSetting = ExtendsWebComponent.getInst().getWebviewSetting();
        // Must run before callOnCreate below, otherwise the callback would still be null and
        // onOpened would be skipped.
        this.updateTpWebComponentCallback();
        ExtendsWebComponent.getInst().registOnTokenUpdateListeners(this);
        this.mWebView = new ExtendsWebView(this, ExtendsWebComponent.getInst().getWebviewSetting());
        // Exposes destoryWebView to page JavaScript, letting the page close this activity.
        this.mWebView.addJavascriptInterface(this, StringFog.decrypt(""));
        this.mWebView.setWebPageStatusListener(new ExtendsWebView.WebPageStatusListener() {
            public void onModulesLoaded() {
                DefaultWebviewActivity.this.mWebView.hideProgress();
            }

            public void dismissMaskUntilModulesLoaded() {
                DefaultWebviewActivity.this.mDismissProgressWhenFinished = false;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is enabled only for debuggable builds; the call
            // exists from API 19.
            ExtendsWebView.setWebContentsDebuggingEnabled((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // parseIntent needs mWebView already built, since it installs the WebViewClient on it.
        this.parseIntent();
        callOnCreate(this, this.mWebView);
        this.setContentView(R.layout.default_webview_layout);
        this.mLayout = this.findViewById(R.id.layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.mLayout.addView(this.mWebView, params);
        // setupToken here runs before the loadUrl at the end of onCreate, so the first load
        // already carries the token; with an empty token a broadcast goes out and the page loads
        // without it until onTokenUpdated reloads.
        if (this.mRequestToken) {
            String token = null;
            if (this.mWebSetting != null) {
                token = this.mWebSetting.getToken();
            }

            if (TextUtils.isEmpty(token)) {
                this.sendNeedTokenBroadcast();
            } else {
                this.setupToken(token);
            }
        }

        this.mWebView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title from the intent takes precedence; the page title is shown only when none
                // was given.
                if (TextUtils.isEmpty(DefaultWebviewActivity.this.mTitle)) {
                    DefaultWebviewActivity.this.setToolbarTitle(title);
                }

            }

            public void onProgressChanged(WebView view, int newProgress) {
                if (DefaultWebviewActivity.this.mShowProgress) {
                    ViewGroup.LayoutParams layoutParams = DefaultWebviewActivity.this.mProcessBar.getLayoutParams();
                    // Integer math on the screen width, e.g. 1080 px at 37 percent gives 1080 * 37
                    // / 100 = 399 px.
                    layoutParams.width = DefaultWebviewActivity.this.mScreenWidth * newProgress / 100;
                    DefaultWebviewActivity.this.mProcessBar.setLayoutParams(layoutParams);
                    if (newProgress == 100) {
                        // The bar is removed at 100 percent and never re-added, so later reloads
                        // show no bar.
                        DefaultWebviewActivity.this.mLayout.removeView(DefaultWebviewActivity.this.mProcessBar);
                    }
                }

                if (newProgress == 100 && !DefaultWebviewActivity.this.mLoadedMsgSent) {
                    DefaultWebviewActivity.this.callOnLoaded();
                    DefaultWebviewActivity.this.mLoadedMsgSent = true;
                }

                super.onProgressChanged(view, newProgress);
            }
        });
        // Must come before loadUrl, because onProgressChanged reads mProcessBar and mScreenWidth
        // as soon as loading starts.
        this.initProgressBar();
        this.mWebView.loadUrl(this.mUrl);
    }

    /**
     * Sends a broadcast limited to this app's package asking for a token; the reply is expected
     * through onTokenUpdated.
     */
    private void sendNeedTokenBroadcast() {
        Intent intent = new Intent();
        intent.setAction(StringFog.decrypt(""));
        intent.setPackage(this.mContext.getPackageName());
        this.mContext.sendBroadcast(intent);
    }

    /**
     * These helpers forward lifecycle events to the settings callback and do nothing when no
     * callback was supplied.
     */
    private void callOnCreate(DefaultWebviewActivity activity, WebView webView) {
        if (this.mExtendsWebComponentCallBack != null) {
            this.mExtendsWebComponentCallBack.onOpened(activity, webView);
        }

    }

    private void callOnLoaded() {
        if (this.mExtendsWebComponentCallBack != null) {
            this.mExtendsWebComponentCallBack.onLoaded();
        }

    }

    private void callOnPaused() {
        if (this.mExtendsWebComponentCallBack != null) {
            this.mExtendsWebComponentCallBack.onWebviewPaused();
        }

    }

    private void callOnResume() {
        if (this.mExtendsWebComponentCallBack != null) {
            this.mExtendsWebComponentCallBack.onWebviewResume();
        }

    }

    private void callOnDestroyed() {
        if (this.mExtendsWebComponentCallBack != null) {
            this.mExtendsWebComponentCallBack.onWebviewDestroyed();
        }

    }

    private void initView() {
        // The action bar text is cleared; the separate title view is filled by setToolbarTitle
        // from the intent or the page.
        this.setActionBarTitle("");
        // The navigation button shares the back logic, so it steps back through page history
        // before closing.
        this.setOnClickNavigateListener(new NavigateClickListener(this));
        ImageButton reloadBtn = this.toolbar.findViewById(R.id.reload_web_btn);
        reloadBtn.setOnClickListener(new ReloadClickListener(this));
    }

    public void setToolbarTitle(String title) {
        TextView tv = this.findViewById(R.id.webview_title);
        tv.setText(title);
    }

    private void initProgressBar() {
        this.mProcessBar = new View(this);
        this.mProcessBar.setBackgroundColor(this.getResources().getColor(R.color.default_webview_process_bar_color));
        // Starts zero wide at the top-left with its height from resources; onProgressChanged
        // widens it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.height = this.getResources().getDimensionPixelOffset(R.dimen.default_webview_process_bar_height);
        params.width = 0;
        this.mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.mLayout.addView(this.mProcessBar, params);
    }

    private void parseIntent() {
        Intent intent = this.getIntent();
        // Uri.decode lets callers pass the URL percent-encoded.
        this.mUrl = Uri.decode(intent.getStringExtra(EXTRA_STRING_URL));
        this.mBaseUrl = this.mUrl;
        if (TextUtils.isEmpty(this.mUrl)) {
            // finish() only schedules closing; the rest of onCreate still runs with the empty URL.
            this.finish();
        }

        String title = intent.getStringExtra(EXTRA_STRING_TITLE);
        if (!TextUtils.isEmpty(title)) {
            this.mTitle = title;
            this.setToolbarTitle(title);
        }

        // Progress is shown by default, and no token is requested unless the intent asks for one.
        this.mShowProgress = intent.getBooleanExtra(EXTRA_BOOL_SHOW_PROGRESS, true);
        this.mRequestToken = intent.getBooleanExtra(EXTRA_BOOL_REQUEST_TOKEN, false);
        if (this.mRequestToken && this.mWebSetting != null) {
            this.mTokenExist = !TextUtils.isEmpty(this.mWebSetting.getToken());
        } else {
            this.mTokenExist = true;
        }

        final ExtendsWebViewClientDelegate webViewClientDelegate = new ExtendsWebViewClientDelegate();
        // The client is an inner class of ExtendsWebView, so it is created through that instance.
        this.mWebView.setWebViewClient(this.mWebView.new IWebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Hides the progress when the page finishes, unless the page asked to wait for its
                // modules.
                if (DefaultWebviewActivity.this.mDismissProgressWhenFinished) {
                    if (DefaultWebviewActivity.this.mWebView != null) {
                        DefaultWebviewActivity.this.mWebView.hideProgress();
                    }

                }
                super.onPageFinished(view, url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation decision goes to the delegate, with this activity as the
                // context.
                return webViewClientDelegate.shouldOverrideUrlLoading(view, url, mContext);
            }
        });
    }

    private void setupToken(String token) {
        if (!TextUtils.isEmpty(this.mUrl)) {
            // The cookie is set for the URL as it stands, before the token is appended.
            this.syncCookies(this, this.mUrl, this.getCookie());
            // Picks one of two separators depending on whether the base URL contains a marker
            // string; e.g. base B with token t gives B + separator + t, and a later token u gives
            // B + separator + u, not both.
            if (this.mBaseUrl.contains(StringFog.decrypt(""))) {
                this.mUrl = this.mBaseUrl + StringFog.decrypt("") + token;
            } else {
                this.mUrl = this.mBaseUrl + StringFog.decrypt("") + token;
            }

        }
    }

    private String getCookie() {
        if (TextUtils.isEmpty(this.mCookie) && this.mWebSetting != null) {
            String token = this.mWebSetting.getToken();
            if (!TextUtils.isEmpty(token)) {
                // Wraps the token between a fixed prefix and suffix; mCookie stays null when there
                // is no token.
                this.mCookie = StringFog.decrypt("") + token + StringFog.decrypt("");
            }
        }

        return this.mCookie;
    }

    private void syncCookies(Context context, String url, String cookies) {
        // CookieSyncManager.getInstance below requires createInstance to have been called first.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie carries the session token, so its value is not logged.
        if (DefaultConfig.sDebuggable) {
            Log.d(StringFog.decrypt(""), StringFog.decrypt(""));
        }

        cookieManager.setCookie(url, cookies);

        if (DefaultConfig.sDebuggable) {
            Log.d(StringFog.decrypt(""), StringFog.decrypt(""));
        }

        // Flushes the cookie store so the cookie is in place before the page loads.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mWebView != null) {
            // pauseTimers affects every WebView in the process, so it is paired with resumeTimers
            // in onResume.
            this.mWebView.pauseTimers();
        }

        this.callOnPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mWebView != null) {
            this.mWebView.handleOnResume();
            this.mWebView.resumeTimers();
        }

        this.callOnResume();
    }

    public void onBackPressed() {
        this.doOnBackPressed();
    }

    final void doOnBackPressed() {
        if (this.mWebView != null) {
            // The WebView gets first claim on back, returning true when it consumed the press.
            if (this.mWebView.handleBackpress()) {
                return;
            }

            // Closes when there is no history, or when the current URL equals the URL that started
            // this page load; only otherwise does it step back.
            if (!this.mWebView.canGoBack() || TextUtils.equals(this.mWebView.getUrl(), this.mWebView.getOriginalUrl())) {
                this.finish();
                return;
            }

            this.mWebView.goBack();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.mWebView != null) {
            // The WebView is detached before destroy(), as the platform requires; this clears
            // every child of mLayout, progress bar included.
            if (this.mWebView.getParent() != null) {
                ((ViewGroup)this.mWebView.getParent()).removeAllViews();
            }

            this.mWebView.removeAllViews();
            this.mWebView.destroy();
            // Nulling lets the back, reload and token handlers skip once the view is gone.
            this.mWebView = null;
        }

        // Unregistering stops token updates from reaching this finished activity.
        ExtendsWebComponent.getInst().unRegistOnTokenUpdateListeners(this);
        this.callOnDestroyed();
        System.gc();
    }

    public void updateTpWebComponentCallback() {
        // Leaves the existing callback in place when there are no settings.
        if (this.mWebSetting != null) {
            this.mExtendsWebComponentCallBack = this.mWebSetting.getCallback();
        }

    }

    public WebView getWebview() {
        return this.mWebView;
    }

    /**
     * Called from page JavaScript through the interface registered in onCreate; it only closes the
     * activity.
     */
    @JavascriptInterface
    public void destoryWebView() {
        this.finish();
    }

    /**
     * Called by ExtendsWebComponent when a token arrives; rebuilds the URL from the new token and
     * reloads it.
     */
    public void onTokenUpdated(String token) {
        this.setupToken(token);
        if (this.mWebView != null) {
            this.mWebView.loadUrl(this.mUrl);
        }

    }
}

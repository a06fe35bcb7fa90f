/*
 * One eagerly created instance holds the host's web view setting and the token listeners. Screens
 * read the token and callback through getWebviewSetting, which gives null until setWebviewSetting
 * is called. They register to hear later tokens, and updateToken passes one token to each
 * registered listener in the order they registered.
 */
package com.dorvitec.webcomponent;

import com.dorvitec.webcomponent.defaultwebview.ExtendsWebComponentCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web component's process-wide state: the setting its screens read (token, callback) and the
 * screens waiting for a token.
 */
public class ExtendsWebComponent {
    private static final ExtendsWebComponent sInst = new ExtendsWebComponent();
    /**
     * Copy-on-write lets a listener unregister inside onTokenUpdated: the loop walks a snapshot,
     * so changes show only on the next update.
     */
    private final List<OnTokenUpdatedListener> mOnTokenUpdatedListeners = new CopyOnWriteArrayList<>();
    private IWebViewSetting mWebviewSetting;

    public static ExtendsWebComponent getInst() {
        return sInst;
    }

    public IWebViewSetting getWebviewSetting() {
        return this.mWebviewSetting;
    }

    public void setWebviewSetting(IWebViewSetting setting) {
        this.mWebviewSetting = setting;
    }

    public void registOnTokenUpdateListeners(OnTokenUpdatedListener listener) {
        // Nulls and duplicates are dropped, so each listener hears an update once.
        if (listener != null && !this.mOnTokenUpdatedListeners.contains(listener)) {
            this.mOnTokenUpdatedListeners.add(listener);
        }
    }

    public void unRegistOnTokenUpdateListeners(OnTokenUpdatedListener listener) {
        this.mOnTokenUpdatedListeners.remove(listener);
    }

    /** Hands a new token on to every open screen. */
    public void updateToken(String token) {
        for (OnTokenUpdatedListener listener : this.mOnTokenUpdatedListeners) {
            listener.onTokenUpdated(token);
        }
    }

    public interface OnTokenUpdatedListener {
        void onTokenUpdated(String token);
    }

    public interface IWebViewSetting {
        String getToken();

        ExtendsWebComponentCallBack getCallback();
    }
}

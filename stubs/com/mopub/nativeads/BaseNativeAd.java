package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for the MoPub SDK's base of native ads (com.mopub.nativeads.BaseNativeAd): an ad reports
 * its impression and clicks to the {@link NativeAd} that holds it.
 */
public abstract class BaseNativeAd {

    interface NativeEventListener {
        void onAdImpressed(View view);

        void onAdClicked(View view);
    }

    private NativeEventListener nativeEventListener;

    void setNativeEventListener(NativeEventListener listener) {
        this.nativeEventListener = listener;
    }

    protected void notifyAdImpressed(View view) {
        NativeEventListener listener = nativeEventListener;
        if (listener != null) {
            listener.onAdImpressed(view);
        }
    }

    protected void notifyAdClicked(View view) {
        NativeEventListener listener = nativeEventListener;
        if (listener != null) {
            listener.onAdClicked(view);
        }
    }

    /** Lets the ad take the view's clicks and count its impression. */
    public abstract void prepare(View view);

    public abstract void destroy();
}

package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for the MoPub SDK's loaded native ad (com.mopub.nativeads.NativeAd): holds the ad and
 * the renderer that supports it, and hands the ad's impression and clicks to its event listener.
 */
public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final String adUnitId;
    private final MoPubAdRenderer<?> renderer;
    private final BaseNativeAd baseNativeAd;
    private MoPubNativeEventListener eventListener;

    NativeAd(String adUnitId, MoPubAdRenderer<?> renderer, BaseNativeAd baseNativeAd) {
        this.adUnitId = adUnitId;
        this.renderer = renderer;
        this.baseNativeAd = baseNativeAd;
        baseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed(View view) {
                MoPubNativeEventListener listener = eventListener;
                if (listener != null) {
                    listener.onImpression(view);
                }
            }

            @Override
            public void onAdClicked(View view) {
                MoPubNativeEventListener listener = eventListener;
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void destroy() {
        eventListener = null;
        baseNativeAd.destroy();
    }
}

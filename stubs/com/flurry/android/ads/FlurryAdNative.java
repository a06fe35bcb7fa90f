package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flurry SDK's native ad (com.flurry.android.ads.FlurryAdNative): a fetch for a
 * non-empty ad space answers later on the main looper with one plain ad (its text assets made from
 * the ad space); an empty ad space gets the listener's error callback. A tracking view's clicks are
 * the ad's clicks, and its impression is logged when the view is attached to a window.
 */
public class FlurryAdNative {

    public static final int ERROR_CODE_NO_AD_SPACE = 1;

    private final String adSpace;
    private final Map<String, FlurryAdNativeAsset> assets = new HashMap<>();
    private volatile FlurryAdNativeListener listener;
    private FlurryAdTargeting targeting;
    private View trackingView;
    private boolean impressionLogged;
    private volatile boolean destroyed;

    public FlurryAdNative(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FlurryAdNativeListener current = listener;
                if (destroyed || current == null) {
                    return;
                }
                if (adSpace == null || adSpace.isEmpty()) {
                    current.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, ERROR_CODE_NO_AD_SPACE);
                    return;
                }
                boolean test = targeting != null && targeting.isEnableTestAds();
                putAsset("headline", (test ? "Test ad: " : "Ad: ") + adSpace);
                putAsset("summary", "Flurry ad space " + adSpace);
                putAsset("callToAction", "Open");
                current.onFetched(FlurryAdNative.this);
            }
        });
    }

    private void putAsset(String name, String value) {
        assets.put(name, new FlurryAdNativeAsset(name, value));
    }

    /** The named asset of the fetched ad, or null when it has none. */
    public FlurryAdNativeAsset getAsset(String name) {
        return assets.get(name);
    }

    public void setTrackingView(final View view) {
        removeTrackingView();
        trackingView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAdNativeListener current = listener;
                if (current != null && !destroyed) {
                    current.onClicked(FlurryAdNative.this);
                }
            }
        });
        view.post(new Runnable() {
            @Override
            public void run() {
                FlurryAdNativeListener current = listener;
                if (trackingView == view && !impressionLogged && !destroyed && current != null) {
                    impressionLogged = true;
                    current.onImpressionLogged(FlurryAdNative.this);
                }
            }
        });
    }

    public void removeTrackingView() {
        if (trackingView != null) {
            trackingView.setOnClickListener(null);
            trackingView = null;
        }
    }

    public void destroy() {
        destroyed = true;
        removeTrackingView();
        listener = null;
    }
}

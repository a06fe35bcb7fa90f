// Stands in for com.facebook.ads.NativeAd of Facebook Audience Network: a load for a non-empty
// placement makes one plain native ad with texts made from the placement and a serial number, and
// no images (later, on the main looper); an empty placement gets an error. Once its views are
// registered, a tap on a click view is its click, and its impression is logged when the ad's view
// is on a window.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd extends NativeAdBase {

    private static int lastSerial;

    private final String placementId;
    private final int serial;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean impressionLogged;
    private final List<View> clickViews = new ArrayList<>();
    private View adView;
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            logImpression();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
        synchronized (NativeAd.class) {
            this.serial = ++lastSerial;
        }
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAdListener current = listener;
            loaded = !TextUtils.isEmpty(placementId);
            if (current == null) {
                return;
            }
            if (loaded) {
                current.onAdLoaded(this);
            } else {
                current.onError(this, new AdError(AdError.INTERNAL_ERROR_CODE, "Empty placement id"));
            }
        });
    }

    /** Marks an ad of a NativeAdsManager's load as loaded. */
    void onLoadedByManager() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdHeadline() {
        return "Ad " + placementId + " #" + serial;
    }

    public String getAdBodyText() {
        return "A native ad of placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView) {
        registerViewForInteraction(view, mediaView, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> views) {
        unregisterView();
        adView = view;
        for (View clickView : views) {
            clickView.setOnClickListener(v -> {
                NativeAdListener current = listener;
                if (current != null) {
                    current.onAdClicked(this);
                }
            });
            clickViews.add(clickView);
        }
        view.addOnAttachStateChangeListener(attachListener);
        if (view.isAttachedToWindow()) {
            logImpression();
        }
    }

    public void unregisterView() {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(null);
        }
        clickViews.clear();
        if (adView != null) {
            adView.removeOnAttachStateChangeListener(attachListener);
            adView = null;
        }
    }

    @Override
    public void destroy() {
        unregisterView();
        listener = null;
        loaded = false;
    }

    private void logImpression() {
        NativeAdListener current = listener;
        if (loaded && !impressionLogged && current != null) {
            impressionLogged = true;
            current.onLoggingImpression(this);
        }
    }
}

// Stands in for com.facebook.ads.AdView of Facebook Audience Network: a load for a non-empty
// placement shows one plain banner naming it (later, on the main looper); an empty placement gets
// an error. The impression is logged once the loaded banner is on a window; a tap is its click.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(v -> {
            AdListener current = listener;
            if (loaded && current != null) {
                current.onAdClicked(this);
            }
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener;
            if (TextUtils.isEmpty(placementId)) {
                if (current != null) {
                    current.onError(this, new AdError(AdError.INTERNAL_ERROR_CODE, "Empty placement id"));
                }
                return;
            }
            removeAllViews();
            TextView content = new TextView(getContext());
            content.setText("Ad " + placementId);
            addView(content);
            loaded = true;
            if (current != null) {
                current.onAdLoaded(this);
            }
            logImpressionIfShown();
        });
    }

    /** The plain banners here do not refresh. */
    public void disableAutoRefresh() {
    }

    @Override
    public void destroy() {
        listener = null;
        loaded = false;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpressionIfShown();
    }

    private void logImpressionIfShown() {
        AdListener current = listener;
        if (loaded && !impressionLogged && isAttachedToWindow() && current != null) {
            impressionLogged = true;
            current.onLoggingImpression(this);
        }
    }
}

// Stands in for com.google.android.gms.ads.AdView of Google Mobile Ads (before 20.0): a load for a
// non-empty ad unit shows one plain banner naming the unit (later, on the main looper); an empty
// unit fails as an invalid request. The impression is reported once the loaded banner is on a
// window and not paused; a click is reported as clicked, opened and left application.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;
    private boolean paused;
    private boolean impressionReported;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            AdListener listener = adListener;
            if (loaded && listener != null) {
                listener.onAdClicked();
                listener.onAdOpened();
                listener.onAdLeftApplication();
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final String unit = adUnitId;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (TextUtils.isEmpty(unit)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }
            removeAllViews();
            TextView content = new TextView(getContext());
            content.setText("Ad " + unit);
            addView(content);
            loaded = true;
            impressionReported = false;
            if (listener != null) {
                listener.onAdLoaded();
            }
            reportImpressionIfShown();
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        reportImpressionIfShown();
    }

    public void destroy() {
        adListener = null;
        loaded = false;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpressionIfShown();
    }

    private void reportImpressionIfShown() {
        AdListener listener = adListener;
        if (loaded && !paused && !impressionReported && isAttachedToWindow() && listener != null) {
            impressionReported = true;
            listener.onAdImpression();
        }
    }
}

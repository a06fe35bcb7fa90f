// Stands in for com.facebook.ads.InterstitialAd of Facebook Audience Network: a load for a non-empty
// placement makes one plain ad (later, on the main looper); an empty placement gets an error. show()
// opens it on AudienceNetworkActivity: displayed and impression, clicks, dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Makes no request in this stub: any non-empty placement loads and an empty one fails, whereas
     * Audience Network fetches the ad from its servers and can fail for other reasons.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdListener current = listener;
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

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AudienceNetworkActivity.show(context, this);
        return true;
    }

    @Override
    public void destroy() {
        listener = null;
        loaded = false;
    }

    void onDisplayed() {
        InterstitialAdListener current = listener;
        if (current != null) {
            current.onInterstitialDisplayed(this);
            current.onLoggingImpression(this);
        }
    }

    void onClicked() {
        InterstitialAdListener current = listener;
        if (current != null) {
            current.onAdClicked(this);
        }
    }

    void onDismissed() {
        InterstitialAdListener current = listener;
        if (current != null) {
            current.onInterstitialDismissed(this);
        }
    }
}

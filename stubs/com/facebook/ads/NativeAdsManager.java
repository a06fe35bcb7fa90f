// Stands in for com.facebook.ads.NativeAdsManager of Facebook Audience Network: a load for a
// non-empty placement makes the asked number of plain native ads (later, on the main looper),
// handed out in turn; an empty placement gets an error.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Listener current = listener;
            if (TextUtils.isEmpty(placementId)) {
                if (current != null) {
                    current.onAdError(new AdError(AdError.INTERNAL_ERROR_CODE, "Empty placement id"));
                }
                return;
            }
            ads.clear();
            next = 0;
            // Builds count ads locally and marks each as loaded without any request, whereas the
            // Audience Network manager fetches its ads over the network.
            for (int i = 0; i < count; i++) {
                NativeAd ad = new NativeAd(context, placementId);
                ad.onLoadedByManager();
                ads.add(ad);
            }
            if (current != null) {
                current.onAdsLoaded();
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next % ads.size());
        next++;
        return ad;
    }
}

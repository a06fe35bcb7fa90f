// Stands in for com.google.android.gms.ads.formats.UnifiedNativeAd of Google Mobile Ads (before
// 20.0): one plain native ad with texts made from its ad unit and a serial number, and no images. Its impression and
// clicks (reported by UnifiedNativeAdView) go to the AdLoader's ad listener until it is destroyed.
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /** An image of the ad. */
    public abstract static class Image {
        public abstract Uri getUri();
    }

    private static int lastSerial;

    private final String adUnitId;
    private final int serial;
    private AdListener listener;
    private boolean impressionRecorded;

    public UnifiedNativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
        synchronized (UnifiedNativeAd.class) {
            this.serial = ++lastSerial;
        }
    }

    public String getHeadline() {
        return "Ad " + adUnitId + " #" + serial;
    }

    public String getBody() {
        return "A native ad of unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public void destroy() {
        listener = null;
    }

    void recordImpression() {
        AdListener current = listener;
        if (!impressionRecorded && current != null) {
            impressionRecorded = true;
            current.onAdImpression();
        }
    }

    void recordClick() {
        AdListener current = listener;
        if (current != null) {
            current.onAdClicked();
            current.onAdOpened();
            current.onAdLeftApplication();
        }
    }
}

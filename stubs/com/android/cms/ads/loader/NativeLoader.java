package com.android.cms.ads.loader;

import android.content.Context;

import com.android.cms.ads.exception.AdError;
import com.android.cms.ads.model.NativeAd;

import java.util.Map;

/**
 * Stand-in for the CMS ad SDK's native loader: delivers the ad model; the app lays it out.
 */
public class NativeLoader extends BaseAdLoader {

    public interface NativeAdListener {
        void onNativeAdLoaded(NativeAd nativeAd, Map<String, String> extras);

        void onNativeAdError(AdError error);
    }

    private NativeAdListener listener;

    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded(Context context, NativeAd ad, Map<String, String> extras) {
        if (listener != null) {
            listener.onNativeAdLoaded(ad, extras);
        }
    }

    @Override
    void onError(AdError error) {
        if (listener != null) {
            listener.onNativeAdError(error);
        }
    }
}

package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MoPub SDK's native ad request (com.mopub.nativeads.MoPubNative): a request for a
 * non-empty ad unit answers later on the main looper with one plain static ad holding the assets
 * asked for, rendered by the first registered renderer that supports it; an empty ad unit, or no
 * such renderer, gets the failure callback.
 */
public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final List<MoPubAdRenderer<?>> renderers = new ArrayList<>();
    private volatile MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer<?> renderer) {
        renderers.add(renderer);
    }

    public void makeRequest(final RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MoPubNativeNetworkListener current = listener;
                if (current == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty()) {
                    current.onNativeFail(NativeErrorCode.INVALID_REQUEST_URL);
                    return;
                }
                StaticNativeAd ad = new StaticNativeAd();
                if (parameters == null || parameters.wants(RequestParameters.NativeAdAsset.TITLE)) {
                    ad.setTitle("MoPub ad");
                }
                if (parameters == null || parameters.wants(RequestParameters.NativeAdAsset.TEXT)) {
                    ad.setText("Ad unit " + adUnitId);
                }
                if (parameters == null || parameters.wants(RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT)) {
                    ad.setCallToAction("Open");
                }
                for (MoPubAdRenderer<?> renderer : renderers) {
                    if (renderer.supports(ad)) {
                        current.onNativeLoad(new NativeAd(adUnitId, renderer, ad));
                        return;
                    }
                }
                current.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}

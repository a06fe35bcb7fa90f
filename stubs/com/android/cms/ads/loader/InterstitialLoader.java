package com.android.cms.ads.loader;

import android.content.Context;
import android.content.Intent;

import com.android.cms.ads.exception.AdError;
import com.android.cms.ads.model.NativeAd;

import java.util.Map;

/**
 * Stand-in for the CMS ad SDK's interstitial loader: {@link #show()} opens the ad full screen in
 * {@link InterstitialActivity}, which reports clicks and the close to the listener set at the time.
 */
public class InterstitialLoader extends BaseAdLoader {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(Map<String, String> extras);

        void onInterstitialLoadError(AdError error);

        void onInterstitialClosed();

        void onInterstitialClicked();
    }

    private InterstitialAdListener listener;
    private Context context;

    public void setInterstitialListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (!isLoaded()) {
            return;
        }
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra(InterstitialActivity.EXTRA_LOADER, InterstitialActivity.register(this));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void onClicked() {
        InterstitialAdListener current = listener;
        if (current != null) {
            current.onInterstitialClicked();
        }
    }

    void onClosed() {
        InterstitialAdListener current = listener;
        if (current != null) {
            current.onInterstitialClosed();
        }
    }

    @Override
    void onLoaded(Context context, NativeAd ad, Map<String, String> extras) {
        this.context = context;
        if (listener != null) {
            listener.onInterstitialLoaded(extras);
        }
    }

    @Override
    void onError(AdError error) {
        if (listener != null) {
            listener.onInterstitialLoadError(error);
        }
    }
}

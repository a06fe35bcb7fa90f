package com.android.cms.ads.loader;

import android.content.Context;
import android.view.View;

import com.android.cms.ads.exception.AdError;
import com.android.cms.ads.model.NativeAd;
import com.android.cms.ads.view.ad.AdView;

import java.util.Map;

/**
 * Stand-in for the CMS ad SDK's banner loader: delivers the ad in an {@link AdView} whose clicks
 * go to the listener set at the time.
 */
public class BannerLoader extends BaseAdLoader {

    public interface BannerAdListener {
        void onBannerLoaded(AdView<?> bannerView, Map<String, String> extras);

        void onBannerLoadError(AdError error);

        void onBannerClicked();
    }

    private BannerAdListener listener;

    public void setBannerListener(BannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded(Context context, NativeAd ad, Map<String, String> extras) {
        AdView<NativeAd> view = new AdView<>(context, ad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerAdListener current = listener;
                if (current != null) {
                    current.onBannerClicked();
                }
            }
        });
        if (listener != null) {
            listener.onBannerLoaded(view, extras);
        }
    }

    @Override
    void onError(AdError error) {
        if (listener != null) {
            listener.onBannerLoadError(error);
        }
    }
}

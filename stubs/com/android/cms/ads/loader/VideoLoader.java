package com.android.cms.ads.loader;

import android.content.Context;
import android.view.View;

import com.android.cms.ads.exception.AdError;
import com.android.cms.ads.model.NativeAd;
import com.android.cms.ads.view.ad.AdView;

import java.util.Map;

/**
 * Stand-in for the CMS ad SDK's video loader: delivers the ad in an {@link AdView} (a still
 * placeholder, no video is played) whose clicks go to the listener set at the time.
 */
public class VideoLoader extends BaseAdLoader {

    public interface VideoAdListener {
        void onVideoAdLoaded(AdView<?> videoView, Map<String, String> extras);

        void onVideoAdError(AdError error);

        void onVideoClicked();
    }

    private VideoAdListener listener;

    public void setVideoAdListener(VideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded(Context context, NativeAd ad, Map<String, String> extras) {
        AdView<NativeAd> view = new AdView<>(context, ad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAdListener current = listener;
                if (current != null) {
                    current.onVideoClicked();
                }
            }
        });
        if (listener != null) {
            listener.onVideoAdLoaded(view, extras);
        }
    }

    @Override
    void onError(AdError error) {
        if (listener != null) {
            listener.onVideoAdError(error);
        }
    }
}

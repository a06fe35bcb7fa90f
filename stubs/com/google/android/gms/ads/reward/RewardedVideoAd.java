// Stands in for com.google.android.gms.ads.reward.RewardedVideoAd of Google Mobile Ads (before
// 20.0): a load for a non-empty ad unit makes one plain video ad (later, on the main looper); an
// empty unit fails as an invalid request. show() opens it on AdActivity; the video plays for
// VIDEO_MILLIS, then it is completed and earns one reward named after the unit; a tap leaves the
// application; the close ends it, rewarded or not.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {

    public static final long VIDEO_MILLIS = 5000L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        handler.post(() -> {
            this.adUnitId = adUnitId;
            loaded = !TextUtils.isEmpty(adUnitId);
            RewardedVideoAdListener current = listener;
            if (current == null) {
                return;
            }
            if (loaded) {
                current.onRewardedVideoAdLoaded();
            } else {
                current.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final String unit = adUnitId;
        final Runnable completion = () -> {
            RewardedVideoAdListener current = listener;
            if (current != null) {
                current.onRewardedVideoCompleted();
                current.onRewarded(new RewardItem(unit, 1));
            }
        };
        AdActivity.show(context, new AdActivity.Screen() {
            @Override
            public String getAdUnitId() {
                return unit;
            }

            @Override
            public void onShown() {
                RewardedVideoAdListener current = listener;
                if (current != null) {
                    current.onRewardedVideoAdOpened();
                    current.onRewardedVideoStarted();
                }
                handler.postDelayed(completion, VIDEO_MILLIS);
            }

            @Override
            public void onClicked() {
                RewardedVideoAdListener current = listener;
                if (current != null) {
                    current.onRewardedVideoAdLeftApplication();
                }
            }

            @Override
            public void onClosed() {
                handler.removeCallbacks(completion);
                RewardedVideoAdListener current = listener;
                if (current != null) {
                    current.onRewardedVideoAdClosed();
                }
            }
        });
    }
}

// Stands in for com.unity3d.services.banners.UnityBanners of Unity Ads (3.x): a banner load answers
// later on the main looper with one plain banner view for the placement (an empty placement id gets
// onUnityBannerError). The view reports when it is shown (attached to a window) and its clicks.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class UnityBanners {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile IUnityBannerListener bannerListener;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener listener) {
        bannerListener = listener;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final IUnityBannerListener listener = bannerListener;
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onUnityBannerError("invalid placement id");
                    return;
                }
                TextView banner = new TextView(activity);
                banner.setText("Unity banner " + placementId);
                banner.setTextColor(Color.BLACK);
                banner.setBackgroundColor(Color.LTGRAY);
                banner.setGravity(Gravity.CENTER);
                banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUnityBannerClick(placementId);
                    }
                });
                banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        listener.onUnityBannerShow(placementId);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                listener.onUnityBannerLoaded(placementId, banner);
            }
        });
    }
}

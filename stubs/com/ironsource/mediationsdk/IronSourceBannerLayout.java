package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Stand-in for the IronSource SDK's banner view (com.ironsource.mediationsdk.IronSourceBannerLayout):
 * a load puts one plain ad of the placement in it, later on the main looper, and tells its banner
 * listener; a click on the ad goes to the same listener.
 */
public class IronSourceBannerLayout extends FrameLayout {

    private final ISBannerSize size;
    private volatile BannerListener bannerListener;
    private volatile boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    void load(final String placement) {
        IronSource.main.post(new Runnable() {
            @Override
            public void run() {
                BannerListener listener = bannerListener;
                if (destroyed || listener == null) {
                    return;
                }
                if (placement == null || placement.isEmpty()) {
                    listener.onBannerAdLoadFailed(new IronSourceError(IronSource.ERROR_CODE_NO_PLACEMENT, "no placement"));
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("IronSource ad: " + placement);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0, 90, 160));
                ad.setGravity(Gravity.CENTER);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BannerListener current = bannerListener;
                        if (current != null) {
                            current.onBannerAdClicked();
                            current.onBannerAdLeftApplication();
                        }
                    }
                });
                float density = getResources().getDisplayMetrics().density;
                addView(ad, new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density), Gravity.CENTER));
                listener.onBannerAdLoaded();
            }
        });
    }

    void destroy() {
        destroyed = true;
        removeAllViews();
    }
}

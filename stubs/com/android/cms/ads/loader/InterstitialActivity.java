package com.android.cms.ads.loader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.cms.ads.model.NativeAd;
import com.android.cms.ads.view.ad.AdView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CMS ad SDK's full-screen ad screen: shows the interstitial's ad view with a
 * close button; a click on the ad and the screen's close go to its loader.
 */
public class InterstitialActivity extends Activity {

    static final String EXTRA_LOADER = "com.android.cms.ads.loader";

    private static final Map<Long, InterstitialLoader> SHOWN = new HashMap<>();
    private static long lastKey;

    private InterstitialLoader loader;

    static synchronized long register(InterstitialLoader loader) {
        SHOWN.put(++lastKey, loader);
        return lastKey;
    }

    private static synchronized InterstitialLoader take(long key) {
        return SHOWN.remove(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = take(getIntent().getLongExtra(EXTRA_LOADER, 0L));
        NativeAd ad = loader == null ? null : loader.<NativeAd>getMaterial();
        if (ad == null) {
            loader = null;
            finish();
            return;
        }
        FrameLayout screen = new FrameLayout(this);
        screen.setBackgroundColor(Color.BLACK);
        screen.addView(new AdView<>(this, ad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.onClicked();
            }
        }), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        screen.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(screen);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.onClosed();
        }
    }
}

// Stands in for com.facebook.ads.AudienceNetworkActivity of Facebook Audience Network: the screen on
// which an interstitial shows. It shows the ad's placement with a close button; a tap on the ad and
// the close (button or back) are handed to the interstitial that opened the screen.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AudienceNetworkActivity extends Activity {

    private static final String KEY = "interstitial";
    private static final Map<Integer, InterstitialAd> pending = new HashMap<>();
    private static int lastKey;

    private InterstitialAd ad;

    static void show(Context context, InterstitialAd ad) {
        int key;
        synchronized (pending) {
            key = ++lastKey;
            pending.put(key, ad);
        }
        Intent intent = new Intent(context, AudienceNetworkActivity.class).putExtra(KEY, key);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (pending) {
            ad = pending.remove(getIntent().getIntExtra(KEY, 0));
        }
        if (ad == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        TextView content = new TextView(this);
        content.setText("Ad " + ad.getPlacementId());
        content.setOnClickListener(v -> ad.onClicked());
        layout.addView(close);
        layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        ad.onDisplayed();
    }

    @Override
    public void finish() {
        super.finish();
        InterstitialAd closed = ad;
        ad = null;
        if (closed != null) {
            closed.onDismissed();
        }
    }
}

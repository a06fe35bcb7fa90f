// Stands in for the full-screen ad activity of Unity Ads (3.x): shows one ad of a placement as a
// plain view, reports its start when it opens, and its finish (watched to the end) when it closes
// (Back closes it).
package com.unity3d.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityAdsActivity extends Activity {

    static final String EXTRA_PLACEMENT = "unity_placement";

    private String placementId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placementId = getIntent().getStringExtra(EXTRA_PLACEMENT);
        TextView adView = new TextView(this);
        adView.setText("Unity ad\n" + placementId);
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.BLACK);
        adView.setGravity(Gravity.CENTER);
        setContentView(adView);
        UnityAds.listener.onUnityAdsStart(placementId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            UnityAds.listener.onUnityAdsFinish(placementId, UnityAds.FinishState.COMPLETED);
        }
    }
}

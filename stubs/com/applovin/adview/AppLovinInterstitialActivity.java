// Stands in for com.applovin.adview.AppLovinInterstitialActivity of the AppLovin SDK: shows one ad
// full screen as a plain view. The ad reports its display when the screen opens, a click on the ad,
// and when the screen closes (Back) the reward (for a rewarded ad) and its hiding.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.HashMap;
import java.util.Map;

public class AppLovinInterstitialActivity extends Activity {

    private static final String EXTRA_SESSION = "applovin_session";
    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static int lastSession;

    private Session session;

    private static final class Session {
        AppLovinAd ad;
        AppLovinAdRewardListener rewardListener;
        AppLovinAdDisplayListener displayListener;
        AppLovinAdClickListener clickListener;
    }

    static void show(Context context, AppLovinAd ad, AppLovinAdRewardListener rewardListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        Session session = new Session();
        session.ad = ad;
        session.rewardListener = rewardListener;
        session.displayListener = displayListener;
        session.clickListener = clickListener;
        int key;
        synchronized (sessions) {
            key = ++lastSession;
            sessions.put(key, session);
        }
        Intent intent = new Intent(context, AppLovinInterstitialActivity.class);
        intent.putExtra(EXTRA_SESSION, key);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (sessions) {
            session = sessions.remove(getIntent().getIntExtra(EXTRA_SESSION, 0));
        }
        if (session == null) {
            finish();
            return;
        }
        // Shows only the text "AppLovin ad" and the zone id on a grey view, where the SDK renders
        // the ad's own creative.
        TextView adView = new TextView(this);
        adView.setText("AppLovin ad\n" + session.ad.getZoneId());
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.DKGRAY);
        adView.setGravity(Gravity.CENTER);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.clickListener != null) {
                    session.clickListener.adClicked(session.ad);
                }
            }
        });
        setContentView(adView);
        if (session.displayListener != null) {
            session.displayListener.adDisplayed(session.ad);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (session == null || !isFinishing()) {
            return;
        }
        // Each rewarded ad that closes by finishing gets a fixed reward of 1 "reward" with no
        // check, whereas the AppLovin SDK validates rewards with its server and can instead report
        // over-quota, rejection or a failed validation.
        if (session.rewardListener != null) {
            Map<String, String> response = new HashMap<>();
            response.put("amount", "1");
            response.put("currency", "reward");
            session.rewardListener.userRewardVerified(session.ad, response);
        }
        if (session.displayListener != null) {
            session.displayListener.adHidden(session.ad);
        }
    }
}

// Stands in for com.applovin.adview.AppLovinInterstitialAdDialog of the AppLovin SDK: shows a loaded
// ad full screen in AppLovinInterstitialActivity.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * A class here, unlike the AppLovin SDK, where AppLovinInterstitialAdDialog is an interface.
 */
public class AppLovinInterstitialAdDialog {

    private final Context context;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        AppLovinInterstitialActivity.show(context, ad, null, displayListener, clickListener);
    }
}

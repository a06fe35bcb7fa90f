// Stands in for com.applovin.sdk.AppLovinAdClickListener of the AppLovin SDK.
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}

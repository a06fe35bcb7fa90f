package com.flurry.android.ads;

/** Stand-in for the Flurry SDK's ad targeting (com.flurry.android.ads.FlurryAdTargeting): whether test ads are asked for. */
public class FlurryAdTargeting {

    private boolean enableTestAds;

    public void setEnableTestAds(boolean enableTestAds) {
        this.enableTestAds = enableTestAds;
    }

    public boolean isEnableTestAds() {
        return enableTestAds;
    }
}

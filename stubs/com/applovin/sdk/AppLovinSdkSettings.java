// Stands in for com.applovin.sdk.AppLovinSdkSettings of the AppLovin SDK: the settings the code sets.
package com.applovin.sdk;

public class AppLovinSdkSettings {

    private volatile boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}

package com.vungle.warren;

/** Stand-in for the Vungle SDK 6.x play settings (com.vungle.warren.AdConfig): whether the ad plays muted. */
public class AdConfig {

    private boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}

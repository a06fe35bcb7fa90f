// Stands in for com.facebook.ads.BuildConfig of Facebook Audience Network: the SDK's version (here,
// this stand-in's).
package com.facebook.ads;

public final class BuildConfig {

    public static final String VERSION_NAME = "stand-in";

    private BuildConfig() {
    }
}

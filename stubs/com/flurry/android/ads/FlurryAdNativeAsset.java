package com.flurry.android.ads;

/** Stand-in for one asset of a Flurry native ad (com.flurry.android.ads.FlurryAdNativeAsset): a name and a value. */
public class FlurryAdNativeAsset {

    private final String name;
    private final String value;

    FlurryAdNativeAsset(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

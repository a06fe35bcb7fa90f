package com.flurry.android.ads;

/** Stand-in for the Flurry SDK's ad error kinds (com.flurry.android.ads.FlurryAdErrorType). */
public enum FlurryAdErrorType {
    FETCH, RENDER, CLICK
}

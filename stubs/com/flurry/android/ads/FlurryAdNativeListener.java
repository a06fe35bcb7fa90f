package com.flurry.android.ads;

/** Stand-in for the Flurry SDK's native ad listener (com.flurry.android.ads.FlurryAdNativeListener). */
public interface FlurryAdNativeListener {

    void onFetched(FlurryAdNative adNative);

    void onShowFullscreen(FlurryAdNative adNative);

    void onCloseFullscreen(FlurryAdNative adNative);

    void onAppExit(FlurryAdNative adNative);

    void onClicked(FlurryAdNative adNative);

    void onImpressionLogged(FlurryAdNative adNative);

    void onExpanded(FlurryAdNative adNative);

    void onCollapsed(FlurryAdNative adNative);

    void onError(FlurryAdNative adNative, FlurryAdErrorType errorType, int errorCode);
}

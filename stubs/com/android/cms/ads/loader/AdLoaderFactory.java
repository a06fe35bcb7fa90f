package com.android.cms.ads.loader;

/**
 * Stand-in for the CMS ad SDK's loader factory: a new loader of each format.
 */
public final class AdLoaderFactory {

    private AdLoaderFactory() {
    }

    public static BannerLoader createBannerLoader() {
        return new BannerLoader();
    }

    public static InterstitialLoader createInterstitialLoader() {
        return new InterstitialLoader();
    }

    public static NativeLoader createNativeLoader() {
        return new NativeLoader();
    }

    public static VideoLoader createVideoLoader() {
        return new VideoLoader();
    }

    public static NotificationLoader createNotificationLoader() {
        return new NotificationLoader();
    }
}

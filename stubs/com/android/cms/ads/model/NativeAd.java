package com.android.cms.ads.model;

/**
 * Stand-in for the CMS ad SDK's ad model: the texts and images of one ad, and the calls through
 * which the app tells the SDK that the ad was seen or clicked.
 */
public class NativeAd {

    /** An image of the ad: its address and size in pixels. */
    public static class Image {
        public final String url;
        public final int w;
        public final int h;

        public Image(String url, int w, int h) {
            this.url = url;
            this.w = w;
            this.h = h;
        }
    }

    public final String title;
    public final String desc;
    public final String cta;
    public final Image icon;
    public final Image main;

    public NativeAd(String title, String desc, String cta, Image icon, Image main) {
        this.title = title;
        this.desc = desc;
        this.cta = cta;
        this.icon = icon;
        this.main = main;
    }

    /** The app showed the ad. The SDK reports this to its server, which is not part of this project. */
    public void onExposure() {
    }

    /** The user clicked the ad. The SDK reports this to its server, which is not part of this project. */
    public void onClick() {
    }
}

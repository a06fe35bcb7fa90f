// Stands in for com.facebook.ads.AdSize of Facebook Audience Network: a banner's height in dp
// (full width).
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getWidth() {
        return -1;
    }

    public int getHeight() {
        return height;
    }
}

/*
 * Keeps a banner's fixed width and height, with two preset sizes.
 */
package com.ironsource.mediationsdk;

/** Stand-in for the IronSource SDK's banner sizes (com.ironsource.mediationsdk.ISBannerSize), in dp. */
public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);
    public static final ISBannerSize RECTANGLE = new ISBannerSize(300, 250);

    private final int width;
    private final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

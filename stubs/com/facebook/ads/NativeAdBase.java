// Stands in for com.facebook.ads.NativeAdBase of Facebook Audience Network: what native ads share;
// an Image keeps its size and, privately, where it is.
package com.facebook.ads;

import com.facebook.ads.internal.api.NativeAdImageApi;

public abstract class NativeAdBase implements Ad {

    public static class Image {
        private final NativeAdImageApi imageApi;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.imageApi = new NativeAdImageApi(url);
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
}

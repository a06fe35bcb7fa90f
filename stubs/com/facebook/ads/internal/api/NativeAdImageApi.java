// Stands in for com.facebook.ads.internal.api.NativeAdImageApi of Facebook Audience Network: where
// a native ad image is.
package com.facebook.ads.internal.api;

public class NativeAdImageApi {

    private final String url;

    public NativeAdImageApi(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

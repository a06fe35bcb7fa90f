package com.mopub.nativeads;

import java.util.EnumSet;

/** Stand-in for the MoPub SDK's native request settings (com.mopub.nativeads.RequestParameters): the assets asked for. */
public class RequestParameters {

    public enum NativeAdAsset { TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT }

    private final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(EnumSet<NativeAdAsset> desiredAssets) {
        this.desiredAssets = desiredAssets;
    }

    /** Whether the request asks for the asset; a request that names none asks for all. */
    boolean wants(NativeAdAsset asset) {
        return desiredAssets == null || desiredAssets.contains(asset);
    }

    public static class Builder {
        private EnumSet<NativeAdAsset> desiredAssets;

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            this.desiredAssets = assets;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(desiredAssets);
        }
    }
}

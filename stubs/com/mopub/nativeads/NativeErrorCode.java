package com.mopub.nativeads;

/** Stand-in for the MoPub SDK's native error codes (com.mopub.nativeads.NativeErrorCode). */
public enum NativeErrorCode {
    INVALID_REQUEST_URL,
    NETWORK_NO_FILL,
    NATIVE_RENDERER_CONFIGURATION_ERROR
}

package com.android.cms.ads.exception;

/**
 * Stand-in for the CMS ad SDK's load error: a code and a message.
 */
public class AdError {

    /** The SDK was asked to load before {@code CmsAds.init}. */
    public static final int NOT_INITIALIZED = 1;
    /** The request named no ad unit. */
    public static final int NO_AD_UNIT = 2;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

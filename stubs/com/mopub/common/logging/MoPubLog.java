package com.mopub.common.logging;

/** Stand-in for the MoPub SDK's log settings (com.mopub.common.logging.MoPubLog): its levels. */
public final class MoPubLog {

    public enum LogLevel { DEBUG, INFO, NONE }

    private MoPubLog() {
    }
}

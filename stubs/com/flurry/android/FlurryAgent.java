package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry SDK's agent (com.flurry.android.FlurryAgent), with the members this
 * project calls. Sessions feed Flurry's analytics server, which is not part of this project: they
 * are taken and dropped. The builder keeps the consent it is given.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static String getReleaseVersion() {
        return "Flurry stand-in";
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static class Builder {
        private FlurryConsent consent;

        public Builder withConsent(FlurryConsent consent) {
            this.consent = consent;
            return this;
        }
    }
}

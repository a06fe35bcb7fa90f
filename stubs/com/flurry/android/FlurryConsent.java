package com.flurry.android;

import java.util.Map;

/** Stand-in for the Flurry SDK's consent (com.flurry.android.FlurryConsent): GDPR scope and consent strings. */
public class FlurryConsent {

    private final boolean gdprScope;
    private final Map<String, String> consentStrings;

    public FlurryConsent(boolean gdprScope, Map<String, String> consentStrings) {
        this.gdprScope = gdprScope;
        this.consentStrings = consentStrings;
    }
}

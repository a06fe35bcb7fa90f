// Stands in for com.google.ads.consent.ConsentStatus of Google's Consent SDK: the user's consent to
// personalised ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}

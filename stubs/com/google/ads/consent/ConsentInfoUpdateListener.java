// Stands in for com.google.ads.consent.ConsentInfoUpdateListener of Google's Consent SDK.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}

// Stands in for com.google.ads.consent.ConsentInformation of Google's Consent SDK. Google's consent
// server cannot be reached here, so the request location stays unknown (which the SDK counts as
// possibly in the EEA) and the status stays UNKNOWN; an update for publisher ids that hold an empty
// one fails. Answers come later, on the main looper.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String id : publisherIds) {
                if (TextUtils.isEmpty(id)) {
                    listener.onFailedToUpdateConsentInfo("Invalid publisher id");
                    return;
                }
            }
            listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}

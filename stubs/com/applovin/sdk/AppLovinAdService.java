// Stands in for com.applovin.sdk.AppLovinAdService of the AppLovin SDK: a load for a zone answers
// later on the main looper, with one plain ad for that zone, or with the invalid-zone error when the
// zone id is empty.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {

    /** AppLovin's error code for an unknown or empty zone. */
    private static final int INVALID_ZONE = -7;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(zoneId)) {
                    listener.failedToReceiveAd(INVALID_ZONE);
                } else {
                    listener.adReceived(new AppLovinAd() {
                        @Override
                        public String getZoneId() {
                            return zoneId;
                        }
                    });
                }
            }
        });
    }
}

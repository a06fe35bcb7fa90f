// Stands in for com.appsflyer.AppsFlyerLib of the AppsFlyer SDK (v5), an attribution service that is not
// rebuilt here. init() keeps the dev key and the conversion listener; startTracking() answers once a process
// (the first answer that the main thread runs), on the main thread, an organic install (af_status "Organic",
// is_first_launch true only on the installation's first start) or, with an empty dev key, the SDK's
// conversion failure. trackEvent() logs the event.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;
    private boolean answered;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void startTracking(Application application) {
        final AppsFlyerConversionListener conversionListener;
        final String key;
        synchronized (this) {
            if (answered) {
                return;
            }
            conversionListener = listener;
            key = devKey;
        }
        if (conversionListener == null) {
            return;
        }
        SharedPreferences prefs = application.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        long installTime = prefs.getLong("install_time", 0L);
        final boolean firstLaunch = installTime == 0L;
        if (firstLaunch) {
            installTime = System.currentTimeMillis();
            prefs.edit().putLong("install_time", installTime).apply();
        }
        final Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", firstLaunch);
        data.put("install_time", String.valueOf(installTime));
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (answered) {
                    return;
                }
                answered = true;
            }
            if (key == null || key.isEmpty()) {
                conversionListener.onConversionDataFail("devKey is empty");
            } else {
                conversionListener.onConversionDataSuccess(data);
            }
        });
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyer", "event " + eventName + " " + eventValues);
    }
}

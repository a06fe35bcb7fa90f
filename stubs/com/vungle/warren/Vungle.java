package com.vungle.warren;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Vungle SDK 6.x entry point (com.vungle.warren.Vungle), with the members this
 * project calls. It answers later on the main looper: init succeeds for a non-empty app id, a load
 * for a non-empty placement caches one plain ad for it, and playAd shows that ad in
 * {@link VungleActivity}, which reports its start and its end through the play callback. An empty
 * app id or placement gets the SDK's error callback.
 */
public final class Vungle {

    public static final String VERSION_NAME = "6.x";

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> cached = Collections.synchronizedSet(new HashSet<String>());
    static final Map<String, PlayAdCallback> playing = new ConcurrentHashMap<>();

    private static volatile boolean initialized;
    private static Context appContext;

    private Vungle() {
    }

    public static void init(final String appId, Context context, final InitCallback callback) {
        appContext = context.getApplicationContext();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty()) {
                    callback.onError(new VungleException(VungleException.INCORRECT_APP_ID));
                    return;
                }
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean canPlayAd(String placement) {
        return cached.contains(placement);
    }

    public static void loadAd(final String placement, final LoadAdCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    callback.onError(placement, new VungleException(VungleException.VUNGLE_NOT_INITIALIZED));
                } else if (placement == null || placement.isEmpty()) {
                    callback.onError(placement, new VungleException(VungleException.PLACEMENT_NOT_FOUND));
                } else {
                    cached.add(placement);
                    callback.onAdLoad(placement);
                }
            }
        });
    }

    public static void playAd(final String placement, AdConfig config, final PlayAdCallback callback) {
        if (!cached.remove(placement)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(placement, new VungleException(VungleException.NO_SERVE));
                }
            });
            return;
        }
        playing.put(placement, callback);
        Intent intent = new Intent(appContext, VungleActivity.class)
                .putExtra(VungleActivity.EXTRA_PLACEMENT, placement)
                .putExtra(VungleActivity.EXTRA_MUTED, config.isMuted())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
}

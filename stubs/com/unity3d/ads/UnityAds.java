// Stands in for com.unity3d.ads.UnityAds of Unity Ads (3.x). Initialising with a game id makes the
// SDK ready to fetch; asking whether a placement is ready fetches one plain ad for it, which is
// reported later on the main looper with onUnityAdsReady (an empty placement id gets
// onUnityAdsError). show() opens the ad full screen in UnityAdsActivity.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> readyPlacements = new HashSet<>();
    private static final Set<String> fetchingPlacements = new HashSet<>();
    static volatile IUnityAdsListener listener;
    private static volatile Context appContext;

    private UnityAds() {
    }

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener adsListener,
                                  boolean testMode) {
        listener = adsListener;
        if (TextUtils.isEmpty(gameId)) {
            post(UnityAdsError.INITIALIZE_FAILED, "empty game id");
            return;
        }
        appContext = activity.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static synchronized boolean isReady(final String placementId) {
        if (!isInitialized()) {
            return false;
        }
        if (readyPlacements.contains(placementId)) {
            return true;
        }
        if (fetchingPlacements.add(placementId)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (UnityAds.class) {
                        fetchingPlacements.remove(placementId);
                        if (TextUtils.isEmpty(placementId)) {
                            listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, placementId);
                            return;
                        }
                        readyPlacements.add(placementId);
                    }
                    listener.onUnityAdsReady(placementId);
                }
            });
        }
        return false;
    }

    public static void show(Activity activity, String placementId) {
        synchronized (UnityAds.class) {
            if (!readyPlacements.remove(placementId)) {
                post(UnityAdsError.SHOW_ERROR, placementId);
                return;
            }
        }
        Intent intent = new Intent(activity, UnityAdsActivity.class);
        intent.putExtra(UnityAdsActivity.EXTRA_PLACEMENT, placementId);
        activity.startActivity(intent);
    }

    private static void post(final UnityAdsError error, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsError(error, message);
            }
        });
    }
}

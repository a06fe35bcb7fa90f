/*
 * Static fields tie the calls together: showing starts the activity from the application context
 * that init or initISDemandOnly keeps, and the ready set lets each successful load be shown at
 * most once.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the IronSource SDK 6.x entry point (com.ironsource.mediationsdk.IronSource), with the
 * members this project calls: banners, and demand-only interstitials. Loads answer later on the
 * main looper: a non-empty placement gets one plain ad, an empty one the SDK's load-failed callback.
 * A ready interstitial shows in {@link IronSourceActivity}, which reports its opening, clicks and
 * close to the demand-only listener. No placement is capped here: capping comes from the network's
 * server.
 */
public final class IronSource {

    public enum AD_UNIT { BANNER, INTERSTITIAL }

    public static final String SDK_VERSION = "6.x";
    public static final int ERROR_CODE_NO_PLACEMENT = 510;
    public static final int ERROR_CODE_NOT_READY = 509;

    static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> readyInterstitials = Collections.synchronizedSet(new HashSet<String>());

    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static Context appContext;

    private IronSource() {
    }

    /**
     * Unlike the IronSource SDK, which initialises with the app key for the given ad units, both
     * init methods here only keep the application context and ignore the key and units.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        appContext = activity.getApplicationContext();
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        appContext = activity.getApplicationContext();
    }

    public static boolean isBannerPlacementCapped(String placement) {
        return false;
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placement) {
        banner.load(placement);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroy();
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    static ISDemandOnlyInterstitialListener getInterstitialListener() {
        return interstitialListener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // With no listener set, this stub drops the load, so the instance never becomes
                // ready, whereas the SDK still loads the ad.
                ISDemandOnlyInterstitialListener listener = interstitialListener;
                if (listener == null) {
                    return;
                }
                if (instanceId == null || instanceId.isEmpty()) {
                    listener.onInterstitialAdLoadFailed(instanceId,
                            new IronSourceError(ERROR_CODE_NO_PLACEMENT, "no instance id"));
                } else {
                    readyInterstitials.add(instanceId);
                    listener.onInterstitialAdReady(instanceId);
                }
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        if (!readyInterstitials.remove(instanceId)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    ISDemandOnlyInterstitialListener listener = interstitialListener;
                    if (listener != null) {
                        listener.onInterstitialAdShowFailed(instanceId,
                                new IronSourceError(ERROR_CODE_NOT_READY, "no ad ready for " + instanceId));
                    }
                }
            });
            return;
        }
        Intent intent = new Intent(appContext, IronSourceActivity.class)
                .putExtra(IronSourceActivity.EXTRA_INSTANCE, instanceId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
}

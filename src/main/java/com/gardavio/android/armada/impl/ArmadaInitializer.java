package com.gardavio.android.armada.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.gardavio.android.armada.api.IArmada;
import com.gardavio.android.armada.api.IArmadaDataCollector;
import com.gardavio.android.armada.api.IUtility;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts armada for its host (com.android.fluyt.sdk.Fluyt.pluginArmada): keeps the armada, the
 * data collector and the host context for the screens and loaders of this package, initialises
 * the armada manager with the ad networks in the build, and hands it the popup display and the
 * Facebook event logger.
 * It also installs CrashReporter as the process's default uncaught-exception handler and starts
 * the networks' SDKs, each of which marks its platform initialised when it is ready.
 * Java, because callers read the host context both as hostContext and as getHostContext().
 */
public final class ArmadaInitializer {

    public static IArmada sArmada;
    public static IArmadaDataCollector sDataCollect;
    public static Context hostContext;
    /** The activity in the foreground, for networks that must start from an activity. */
    public static WeakReference<Activity> mForegroundActivity;

    /** Test settings of the networks, set by the host before it starts armada. */
    public static String admobDeviceId;
    public static boolean flurryTestAdEnabled;
    public static String unityGameId = "";
    public static boolean unityTestAdEnabled;

    private static boolean activityTracking;

    private ArmadaInitializer() {
    }

    public static Context getHostContext() {
        return hostContext;
    }

    public static void initialize(IArmada armada, Context hostContext, Context pluginContext,
                                  IArmadaDataCollector dataCollector, IUtility utility) {
        sArmada = armada;
        sDataCollect = dataCollector;
        ArmadaInitializer.hostContext = hostContext;
        ExceptionTrack.init(hostContext);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(hostContext, dataCollector));
        MobileAds.initialize(hostContext, status -> PLF.am.onInitialized(MobileAds.getVersionString()));
        AudienceNetworkAds.buildInitSettings(hostContext)
                .withInitListener(result -> {
                    if (result.isSuccess()) {
                        PLF.fb.onInitialized(com.facebook.ads.BuildConfig.VERSION_NAME);
                    }
                })
                .initialize();
        trackForegroundActivity(hostContext);
        // networks whose loaders start their SDK themselves take requests from the start
        PLF.vg.onInitialized(com.vungle.warren.Vungle.VERSION_NAME);
        PLF.irs.onInitialized(com.ironsource.mediationsdk.IronSource.SDK_VERSION);
        PLF.mp.onInitialized(com.mopub.common.MoPub.SDK_VERSION);
        PLF.flr.onInitialized(com.flurry.android.FlurryAgent.getReleaseVersion());
        armada.initArmadaManager(hostContext, pluginContext, platforms(), dataCollector, utility);
        armada.setPopupDisplay(new CarrierPopupDisplay(hostContext));
        armada.setFBEventLogger(new FacebookEventLoggerImpl());
    }

    /** The ad networks in the build: every network's loaders are in it. */
    private static List<IPlatform> platforms() {
        return new ArrayList<>(Arrays.asList(PLF.values()));
    }

    private static synchronized void trackForegroundActivity(Context context) {
        Context app = context.getApplicationContext();
        if (activityTracking || !(app instanceof Application)) {
            return;
        }
        activityTracking = true;
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                mForegroundActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                WeakReference<Activity> current = mForegroundActivity;
                if (current != null && current.get() == activity) {
                    mForegroundActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

/*
 * Holds the library's process-wide state in static fields. init sets the application, config,
 * account, debug flag, channel codes and cached token, while the managers arrive later through
 * Ext's setters and public fields. The accessors for the application, account, config and
 * Ext-registered managers return null until those are set. fpush() is the exception, because its
 * manager is created with the class. Ext also queues callbacks that wait for the start's status to
 * reach COMPLETE, and runs them when setCurWKBaseInitStatus reports it. Logging reaches Logcat
 * only when isDebug is true.
 */
package com.dorvitec.business;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dorvitec.business.base.AccountConfig;
import com.dorvitec.business.config.IBConfig;
import com.dorvitec.business.config.SettingId;
import com.dorvitec.business.func.abtest.ABTestManager;
import com.dorvitec.business.func.applink.AppLinkManager;
import com.dorvitec.business.func.appsflyer.AppsflyerManager;
import com.dorvitec.business.func.apptracer.AppTracerManager;
import com.dorvitec.business.func.firebase.push.FPushManager;
import com.dorvitec.business.func.opa.OpaManager;
import com.dorvitec.business.func.fluyt.FluytManager;
import com.dorvitec.business.func.global.GlobalManager;
import com.dorvitec.business.func.material.MaterialManager;
import com.dorvitec.business.func.record.dp.DPManager;
import com.dorvitec.business.utils.JsonTools;
import com.dorvitec.business.utils.SharePreUtils;
import com.dorvitec.business.webview.WebViewManager;
import com.policy.components.info.PrivacyPolicyHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The business library's facade: the application, its account config, its settings and the managers
 * that the app's start registers. Written in Java so that callers can use both the field and the call
 * form of one member ({@code wwkk.token} and {@code wwkk.getToken()}).
 */
public final class wwkk {
    private static final String TAG = "wwkk";
    /** The manifest meta-data that names the app's channels. */
    public static final String META_CHANNEL = "channel";
    public static final String META_RECOMMEND_CHANNEL = "recommend_channel";

    /**
     * The status stays NONE until the start sets one, and only COMPLETE releases the waiting
     * callbacks.
     */
    public enum WKBaseInitStatus { NONE, INITIALIZING, COMPLETE }

    public static boolean isDebug;
    /**
     * This field is public and mutable, and init sets it from the stored activation token;
     * getToken turns null into an empty string.
     */
    public static String token;
    public static String channelCode = "";
    public static String recommendChannelCode = "";

    private static Application sApp;
    private static AccountConfig sAccount;
    private static IBConfig sConfig;
    private static Channel sChannel;
    private static WKBaseInitStatus sInitStatus = WKBaseInitStatus.NONE;

    private wwkk() {
    }

    /**
     * Sets the facade up for the main process: the application, the account config that ships in
     * res/raw/account_config.json, the app's settings, the debug flag, the channel from the manifest's
     * meta-data and the token that the last activation stored.
     */
    public static void init(Application app, IBConfig config) {
        sApp = app;
        sConfig = config;
        // The flag is set before readAccount, because every log method checks it, and otherwise
        // the account failure message would be dropped.
        isDebug = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The result is never null, since an unreadable, empty or unparsable file yields a default
        // AccountConfig.
        sAccount = readAccount(app);
        Bundle meta = null;
        try {
            // If this lookup fails, meta stays null and both channel codes become empty strings.
            meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            loge(TAG, "no application info: " + e);
        }
        // Bundle.getString returns the default for a missing key and also for a value that is not
        // a String. A numeric channel meta-data value therefore gives an empty code.
        channelCode = meta == null ? "" : meta.getString(META_CHANNEL, "");
        recommendChannelCode = meta == null ? "" : meta.getString(META_RECOMMEND_CHANNEL, "");
        sChannel = new Channel(channelCode);
        // A missing stored token leaves the field null, which getToken reports as an empty string.
        token = SharePreUtils.getInstance(app).getStringValue(SettingId.ACTIVATE_TOKEN, null);
    }

    private static AccountConfig readAccount(Application app) {
        // The \A delimiter makes the whole resource one scanner token, and an empty resource has
        // no token, so an empty text is parsed.
        try (InputStream in = app.getResources().openRawResource(R.raw.account_config);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // A null parse result and any exception both fall through to the default config below.
            AccountConfig config = JsonTools.INSTANCE.fromJson(scanner.hasNext() ? scanner.next() : "", AccountConfig.class);
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            loge(TAG, "account config unreadable: " + e);
        }
        return new AccountConfig();
    }

    public static Application app() {
        return sApp;
    }

    public static AccountConfig account() {
        return sAccount;
    }

    public static IBConfig ibc() {
        return sConfig;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static String getToken() {
        return token == null ? "" : token;
    }

    public static String getChannelCode() {
        return channelCode;
    }

    public static Channel channel() {
        return sChannel;
    }

    public static PrivacyPolicyHelper gdprV2() {
        return PrivacyPolicyHelper.getInst(sApp);
    }

    public static WKBaseInitStatus initStatus() {
        return sInitStatus;
    }

    public static DPManager dp() {
        return Ext.dpManager;
    }

    public static WebViewManager webview() {
        return Ext.webViewManager;
    }

    public static AppsflyerManager appsflyer() {
        return Ext.appsflyerManager;
    }

    public static ABTestManager abtest() {
        return Ext.abTestManager;
    }

    public static AppLinkManager applink() {
        return Ext.appLinkManager;
    }

    public static OpaManager opa() {
        return Ext.opaManager;
    }

    public static FPushManager fpush() {
        return Ext.fpushManager;
    }

    public static AppTracerManager tracer() {
        return Ext.appTracerManager;
    }

    public static FluytManager fluyt() {
        return Ext.fluytManager;
    }

    public static MaterialManager material() {
        return Ext.materialManager;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // Messages are dropped, not buffered, in non-debuggable builds and before init has set
        // isDebug.
        if (isDebug) Log.d(tag, msg);
    }

    public static void loge(String msg) {
        loge(TAG, msg);
    }

    public static void loge(String tag, String msg) {
        if (isDebug) Log.e(tag, msg);
    }

    public static void logw(String msg) {
        if (isDebug) Log.w(TAG, msg);
    }

    public static void logs(String msg) {
        if (isDebug) Log.i(TAG, msg);
    }

    public static void logv(String tag, String msg) {
        if (isDebug) Log.v(tag, msg);
    }

    /** The app's channel, as the manifest's meta-data names it. */
    public static final class Channel {
        public final String channel;

        Channel(String channel) {
            this.channel = channel;
        }
    }

    /** Where the managers register themselves ({@code XxxManagerImpl.registerInstance()}) and the start reports its state. */
    public static final class Ext {
        static DPManager dpManager;
        static AppsflyerManager appsflyerManager;
        static ABTestManager abTestManager;
        static AppLinkManager appLinkManager;
        static OpaManager opaManager;
        /**
         * This manager is created with the class, so fpush() returns it without any registration,
         * unlike the other managers.
         */
        static final FPushManager fpushManager = new FPushManager();
        public static FluytManager fluytManager;
        public static GlobalManager globalManager;
        public static MaterialManager materialManager;
        public static AppTracerManager appTracerManager;
        private static final List<Runnable> sInitCallbacks = new ArrayList<>();

        private Ext() {
        }

        public static void setDPManager(DPManager manager) {
            dpManager = manager;
        }

        static WebViewManager webViewManager;

        public static void setWebViewManager(WebViewManager manager) {
            webViewManager = manager;
        }

        public static void setAppsflyerManager(AppsflyerManager manager) {
            appsflyerManager = manager;
        }

        public static void setABTestManager(ABTestManager manager) {
            abTestManager = manager;
        }

        public static void setAppLinkManager(AppLinkManager manager) {
            appLinkManager = manager;
        }

        public static void setOpa(OpaManager manager) {
            opaManager = manager;
        }

        public static void setCurWKBaseInitStatus(WKBaseInitStatus status) {
            List<Runnable> callbacks;
            synchronized (sInitCallbacks) {
                // The status and the queue change under one lock. A callback added by
                // initWKBaseWidgets therefore either sees COMPLETE and runs at once, or lands in
                // the queue that is drained here.
                sInitStatus = status;
                // Any status other than COMPLETE, including going back to NONE, only records the
                // status and leaves the queue as it is.
                if (status != WKBaseInitStatus.COMPLETE) return;
                // The queue is copied and cleared inside the lock but run outside it, so other
                // threads do not wait on the lock while callbacks run. Each queued callback runs
                // only once, and a second COMPLETE finds the queue empty.
                callbacks = new ArrayList<>(sInitCallbacks);
                sInitCallbacks.clear();
            }
            for (Runnable callback : callbacks) callback.run();
        }

        /** Runs callback once the start's initialisation is complete (at once when it already is). */
        public static void initWKBaseWidgets(Runnable callback) {
            synchronized (sInitCallbacks) {
                if (sInitStatus != WKBaseInitStatus.COMPLETE) {
                    // A queued callback later runs on whichever thread reports COMPLETE.
                    sInitCallbacks.add(callback);
                    return;
                }
            }
            // When the status is already COMPLETE, the callback runs at once on the caller's
            // thread, outside the lock.
            callback.run();
        }
    }
}

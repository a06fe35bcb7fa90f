/*
 * Application subclass that does its setup only in the main process. It starts the wwkk business
 * library with a default config and marks it as initializing. It gives Armada's initializer the
 * Unity game id, registers and starts the library's managers, listens for battery changes and
 * schedules the local notifications. Registration of every manager comes before any manager's
 * init.
 */
package com.gold.miner.mania

import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import com.dorvitec.business.atc.WKBaseBatteryReceiver
import com.dorvitec.business.base.DefaultBconfig
import com.dorvitec.business.base.WKBaseDproApplication
import com.dorvitec.business.func.abtest.ABTestManagerImpl
import com.dorvitec.business.func.applink.AppLinkManagerImpl
import com.dorvitec.business.func.appsflyer.AppsflyerManagerImpl
import com.dorvitec.business.func.apptracer.AppTracerImpl
import com.dorvitec.business.func.fluyt.FluytManagerImpl
import com.dorvitec.business.func.global.GlobalManagerImpl
import com.dorvitec.business.func.material.MaterialManagerImpl
import com.dorvitec.business.func.opa.OpaManagerImpl
import com.dorvitec.business.func.record.dp.DPManagerImpl
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.utils.WKBLauncherQuitSave
import com.dorvitec.business.webview.WebViewManager
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.utility.push.notification.NotificationMgr

/** The app's Application (named in the manifest): the business library's start. */
open class MainApplication : WKBaseDproApplication() {

    override val applicationId: String?
        get() = APPLICATION_ID

    override fun onCreate() {
        super.onCreate()
        // Processes whose name differs from the package name get only the base class's start.
        // Everything below runs in the main process alone.
        if (packageName != Utils.getProcessName(this, Process.myPid())) return
        // wwkk must be initialised before the wwkk.Ext, wwkk.webview() and wwkk.account() calls
        // that follow.
        wwkk.init(this, DefaultBconfig())
        wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.INITIALIZING)
        // Armada's initializer reads the game id from this field, so it is set before the managers
        // start.
        ArmadaInitializer.unityGameId = UNITY_GAME_ID
        startManagers()
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered. It stays registered for the life of the process.
        registerReceiver(WKBaseBatteryReceiver(), IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        NotificationMgr.scheduleAll(this)
    }

    /**
     * Registers the business library's managers with wwkk, then starts those that the account config
     * turns on, and the record of a return home during the splash.
     */
    private fun startManagers() {
        // register
        WebViewManager.registerInstance()
        // The whole register block runs before the init block, so each wwkk accessor used below
        // already has its instance registered.
        ABTestManagerImpl.registerInstance()
        FluytManagerImpl.registerInstance()
        GlobalManagerImpl.registerInstance()
        DPManagerImpl.registerInstance()
        AppsflyerManagerImpl.registerInstance()
        AppTracerImpl.registerInstance()
        OpaManagerImpl.registerInstance()
        AppLinkManagerImpl.registerInstance()
        MaterialManagerImpl.registerInstance()

        // init
        wwkk.webview().init()
        // A/B test, app link and OPA start only when the account config's init section turns them
        // on. A null init section makes each `== true` false and leaves all three off. Global, app
        // tracer and material managers are registered but not started here.
        if (wwkk.account().init?.isABTest == true) wwkk.abtest().init()
        wwkk.fluyt().init()
        wwkk.dp().init()
        wwkk.appsflyer().init()
        if (wwkk.account().init?.isApplink == true) wwkk.applink().init()
        if (wwkk.account().init?.isOpa == true) wwkk.opa().init()
        // Set up last, with the application, for the record of a return home during the splash.
        WKBLauncherQuitSave.INSTANCE.init(this)
    }

    companion object {
        /**
         * Returned by the applicationId override; UNITY_GAME_ID goes to ArmadaInitializer.
         */
        const val APPLICATION_ID = "com.gold.miner.mania"
        const val UNITY_GAME_ID = "3962841"
    }
}

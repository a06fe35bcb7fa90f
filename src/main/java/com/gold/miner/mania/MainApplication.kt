package com.gold.miner.mania

import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import com.dorvitec.business.atc.WKBaseBatteryReceiver
import com.dorvitec.business.base.DefaultBconfig
import com.dorvitec.business.base.WKBaseDproApplication
import com.dorvitec.business.func.fluyt.FluytManagerImpl
import com.dorvitec.business.func.global.GlobalManagerImpl
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.webview.WebViewManager
import com.dorvitec.business.wwkk
import com.utility.push.notification.NotificationMgr

/** The app's Application (named in the manifest): the business library's start. */
open class MainApplication : WKBaseDproApplication() {

    override val applicationId: String?
        get() = APPLICATION_ID

    override fun onCreate() {
        super.onCreate()
        if (packageName != Utils.getProcessName(this, Process.myPid())) return
        wwkk.init(this, DefaultBconfig())
        wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.INITIALIZING)
        startManagers()
        registerReceiver(WKBaseBatteryReceiver(), IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        NotificationMgr.scheduleAll(this)
    }

    /**
     * THE ONE PLACE where the business library's managers join the start: each manager's issue adds
     * its `XxxManagerImpl.registerInstance()` line under "register" and its `init()` line under "init".
     */
    private fun startManagers() {
        // register
        WebViewManager.registerInstance()
        com.dorvitec.business.func.abtest.ABTestManagerImpl.registerInstance()
        FluytManagerImpl.registerInstance()
        GlobalManagerImpl.registerInstance()
        com.dorvitec.business.func.record.dp.DPManagerImpl.registerInstance()
        com.dorvitec.business.func.appsflyer.AppsflyerManagerImpl.registerInstance()
        com.dorvitec.business.func.apptracer.AppTracerImpl.registerInstance()
        com.dorvitec.business.func.opa.OpaManagerImpl.registerInstance()
        com.dorvitec.business.func.applink.AppLinkManagerImpl.registerInstance()
        com.dorvitec.business.func.material.MaterialManagerImpl.registerInstance()

        // init
        wwkk.webview().init()
        if (wwkk.account().init?.isABTest == true) wwkk.abtest().init()
        wwkk.fluyt().init()
        wwkk.dp().init()
        wwkk.appsflyer().init()
        if (wwkk.account().init?.isApplink == true) wwkk.applink().init()
        if (wwkk.account().init?.isOpa == true) wwkk.opa().init()
        com.dorvitec.business.utils.WKBLauncherQuitSave.INSTANCE.init(this)
    }

    companion object {
        const val APPLICATION_ID = "com.gold.miner.mania"
    }
}

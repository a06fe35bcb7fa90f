package com.dorvitec.business.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dorvitec.business.func.material.enterskip.OnFinishListener
import com.dorvitec.business.func.material.enterskip.SplashCounterMaterial
import com.dorvitec.business.wwkk
import com.utility.push.notification.NotificationMgr

/** The app's launcher screen: the splash countdown with the enterskip slot's embedded material, then the main screen. */
abstract class WKBaseLaunchActivity : WKBaseActivity(), OnFinishListener {

    /** The screen opened when the countdown is over or skipped. */
    abstract val mainActivityClass: Class<out Activity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationMgr.handleNotificationClickEvent(this, intent)
        val splash = SplashCounterMaterial.INSTANCE
        splash.setAdSpace(wwkk.account().material?.enterskip?.davinciId ?: 0)
        splash.init(this, this)
        setContentView(splash.view)
    }

    override fun onFinish() {
        if (isFinishing) return
        startActivity(Intent(this, mainActivityClass))
        finish()
    }
}

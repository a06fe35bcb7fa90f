package com.dorvitec.business.base

import android.os.Bundle
import android.view.MotionEvent
import com.dorvitec.business.atc.MotionEventProcessor
import com.dorvitec.business.func.material.exit.WKBaseExitProgressActivity
import com.dorvitec.business.wwkk

/**
 * The app's main screen (the resume material's main class): it caches the exit material, hands each
 * touch to the anti-cheat records, and Back leaves through the exit material's progress screen.
 */
open class WKBaseMainBaseActivity : WKBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wwkk.material().exit().checkAndRequestMaterial()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        MotionEventProcessor.process(this, ev, MotionEventProcessor.POSITION_MAIN_PAGE)
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        WKBaseExitProgressActivity.start(this)
        finish()
    }
}

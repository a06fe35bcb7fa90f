package com.dorvitec.business.base

import android.os.Bundle
import com.dorvitec.business.func.material.exit.WKBaseExitProgressActivity
import com.dorvitec.business.wwkk

/**
 * The app's main screen (the resume material's main class): it caches the exit material, and Back
 * leaves through the exit material's progress screen.
 */
open class WKBaseMainBaseActivity : WKBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wwkk.material().exit().checkAndRequestMaterial()
    }

    override fun onBackPressed() {
        WKBaseExitProgressActivity.start(this)
        finish()
    }
}

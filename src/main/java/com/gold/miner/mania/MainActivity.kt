package com.gold.miner.mania

import android.os.Bundle
import android.widget.TextView
import com.dorvitec.business.base.WKBaseMainBaseActivity

/** The app's main screen; the game itself is not part of this project. */
class MainActivity : WKBaseMainBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.app_name) })
    }
}

package com.gardavio.android.armada.impl.unity

import android.app.Activity
import android.content.Context

/**
 * A stand-in activity for starting Unity Ads when no activity of the host is in the foreground:
 * it is never started, and answers for the host's application context.
 */
class TriggerActivity : Activity() {

    lateinit var hostContext: Context

    override fun getApplicationContext(): Context = hostContext
}

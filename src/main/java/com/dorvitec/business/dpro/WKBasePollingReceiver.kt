package com.dorvitec.business.dpro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.compat.service.ServiceCompatMgr

/** The polling daemon's receiver: (re)starts [WKBasePollingService]. */
class WKBasePollingReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        ServiceCompatMgr.getInstance().startCompatService(context, WKBasePollingService::class.java)
    }
}

package com.dorvitec.business.dpro

import android.content.Context

/** The app's work that [WKBasePollingService] runs on each polling tick ([com.dorvitec.business.config.IBConfig.wkBasePolling]). */
interface IWKBasePolling {
    fun onPolling(context: Context)
}

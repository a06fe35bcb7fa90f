package com.compat.service

import android.content.Context
import android.content.Intent

/** Stands in for the maker's service-compat library: starts a service of the app. */
class ServiceCompatMgr private constructor() {

    fun startCompatService(context: Context, serviceClass: Class<*>) {
        context.startService(Intent(context, serviceClass))
    }

    companion object {
        private val INSTANCE = ServiceCompatMgr()

        @JvmStatic
        fun getInstance(): ServiceCompatMgr = INSTANCE
    }
}

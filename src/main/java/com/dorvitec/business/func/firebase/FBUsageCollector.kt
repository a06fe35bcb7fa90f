package com.dorvitec.business.func.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Hands data points on to Firebase Analytics, each value as a string. */
class FBUsageCollector private constructor(context: Context) {

    private val analytics = FirebaseAnalytics.getInstance(context)

    fun record(event: String, values: Map<String, Any>) {
        val params = Bundle()
        for ((key, value) in values) params.putString(key, value.toString())
        analytics.logEvent(event, params)
    }

    companion object {
        @Volatile
        private var sIns: FBUsageCollector? = null

        fun getInstance(context: Context): FBUsageCollector =
            sIns ?: synchronized(this) { sIns ?: FBUsageCollector(context.applicationContext).also { sIns = it } }
    }
}

// Stand-in for Google Play services' advertising-id client (play-services-ads-identifier),
// which needs Google Play services on the device. This one gives each installation one random
// id, kept in the app's SharedPreferences, and never limits ad tracking.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

class AdvertisingIdClient {

    class Info(val id: String?, private val limitAdTracking: Boolean) {
        fun isLimitAdTrackingEnabled(): Boolean = limitAdTracking
    }

    companion object {
        private const val PREFS = "advertising_id_client"
        private const val KEY_ID = "id"

        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info {
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            synchronized(this) {
                var id = prefs.getString(KEY_ID, null)
                if (id == null) {
                    id = UUID.randomUUID().toString()
                    prefs.edit().putString(KEY_ID, id).apply()
                }
                return Info(id, false)
            }
        }
    }
}

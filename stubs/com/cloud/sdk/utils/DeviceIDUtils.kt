// Stands in for com.cloud.sdk.utils.DeviceIDUtils of the maker's cloud SDK: the installation's UUID
// (made once and kept in SharedPreferences) and the device's Android ID.
package com.cloud.sdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceIDUtils {

    @JvmStatic
    fun getUUID(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences("cloud_device_id", Context.MODE_PRIVATE)
        synchronized(this) {
            return prefs.getString("uuid", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("uuid", it).apply()
            }
        }
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}

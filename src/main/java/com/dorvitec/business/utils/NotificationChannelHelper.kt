/*
 * Makes sure a default notification channel exists on Android O and later and hands out its id.
 * getDefaultChannelId creates or refreshes the channel before returning, so a caller can post to
 * the id right away. Below O nothing is created and the id is still returned.
 */
package com.dorvitec.business.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import com.gold.miner.mania.StringFog
import com.dorvitec.business.wwkk

object NotificationChannelHelper {
    private val DEFAULT_CHANNEL_ID = StringFog.decrypt("")
    private val DEFAULT_CHANNEL_NAME = StringFog.decrypt("")

    fun getDefaultChannelId(): String {
        createDefaultNotificationChannel()
        return DEFAULT_CHANNEL_ID
    }

    fun createDefaultNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager =
                    wwkk.app().getSystemService(StringFog.decrypt("")) as NotificationManager
            if (mNotificationManager != null) {
                val channel = mNotificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID)
                // The channel is rebuilt when it is missing, when its name differs from
                // DEFAULT_CHANNEL_NAME, or when it has any description.
                if (channel == null
                        || (DEFAULT_CHANNEL_NAME != channel.name.toString())
                        || channel.description != null) {
                    mNotificationManager.createNotificationChannel(
                            NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT))
                }
            }
        }
    }
}

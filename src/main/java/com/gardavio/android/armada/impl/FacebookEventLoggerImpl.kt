/*
 * Sends named events to the Facebook App Events logger, creating one shared logger on first use
 * from ArmadaInitializer.hostContext. Creation waits until the Facebook SDK reports it is
 * initialized. Until then each event is dropped and creation is retried on the next call.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

class FacebookEventLoggerImpl : IFacebookEventLogger {

    companion object {

        var logger: AppEventsLogger? = null
            private set

        /**
         * 必须要保证FacebookSdk初始化后
         */
        private fun getOrCreateLogger(context: Context?): AppEventsLogger? {
            if (logger == null && context != null && FacebookSdk.isInitialized()) {
                logger = AppEventsLogger.newLogger(context.applicationContext)
            }
            return logger
        }
    }

    override fun recordFBEvent(eventName: String) {
        getOrCreateLogger(ArmadaInitializer.hostContext)?.logEvent(eventName)
    }
}

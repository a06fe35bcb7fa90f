package com.utility.push

import android.content.Context
import android.content.Intent

/**
 * Remote (Firebase Cloud Messaging) notifications. When the user taps a notification that FCM
 * posted itself, the app is opened with the message's data in its launch intent's extras.
 */
class PushMgr private constructor() {
    companion object {
        /** Key that FCM puts in the extras of a remote message it delivers. */
        private const val EXTRA_MESSAGE_ID = "google.message_id"

        val ins: PushMgr by lazy { PushMgr() }
    }

    /** Calls [function] when [intent] opens the app from a remote notification. */
    fun handleNotificationClickEvent(context: Context, intent: Intent, function: () -> Unit) {
        if (intent.extras?.containsKey(EXTRA_MESSAGE_ID) == true) {
            function()
        }
    }
}

/*
 * Writes notification events to logcat at info level under the tag PushRecord. One overload is for
 * a full event and the other for an app opened from a notification.
 */
package com.utility.push.record

import android.util.Log

/** Records what happens to the app's notifications. */
object RecordUtils {
    private const val TAG = "PushRecord"

    fun recordNotification(type: String?, category: String, action: String) {
        Log.i(TAG, "notification type=$type category=$category action=$action")
    }

    fun recordNotification(type: String?) {
        Log.i(TAG, "notification opened the app: $type")
    }
}

package com.dorvitec.business.func.firebase.push

import android.content.Intent

/** The app's hooks into FCM notifications: FPushUtil asks the assist, if one is set, to change and record them. */
class FPushManager {

    interface FirebasePushAssist {
        fun modifyNotificationIntent(intent: Intent): Intent
        fun recordNotificationShowOnForeground(data: Map<String, String>)
    }

    private var firebasePushAssist: FirebasePushAssist? = null

    fun getFirebasePushAssist(): FirebasePushAssist? = firebasePushAssist

    fun setFirebasePushAssist(assist: FirebasePushAssist?) {
        firebasePushAssist = assist
    }
}

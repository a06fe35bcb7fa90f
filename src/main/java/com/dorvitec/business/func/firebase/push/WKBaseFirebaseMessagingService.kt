package com.dorvitec.business.func.firebase.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorvitec.business.utils.SharePreUtils

/** Receives FCM messages and turns each into a notification (FPushUtil); keeps a new FCM token. */
class WKBaseFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        FPushUtil.handleMessage(this, remoteMessage)
    }

    override fun onNewToken(token: String) {
        SharePreUtils.getInstance().putString(FPushUtil.SHARE_PFS_KEY, token)
    }
}

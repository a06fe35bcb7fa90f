package com.dorvitec.business.func.firebase.dynamiclink

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a push's deep link in this app (an activity of this package that views the link). */
class DeepLinkHandler {
    fun handleDeepLink(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}

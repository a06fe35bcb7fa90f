/*
 * Turns an OPA push schema into either a system notification or the opening of its link, and
 * records each outcome through wwkk.opa(). The push and its metadata travel inside the
 * notification's launch intent as one JSON string. processIntent must run on the intent that the
 * app's activity receives before OPA can route the click back. A payload that is not a
 * RecommendPushSchema is dropped and nothing is recorded for it.
 */
package com.dorvitec.business.func.opa

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cloud.opa.OpaHelper
import com.nip.e.ActStatus
import com.nip.e.EdStatus
import com.nip.s.PushMeta
import com.nip.s.RecommendPushSchema
import com.dorvitec.business.func.firebase.dynamiclink.DeepLinkHandler
import com.dorvitec.business.wwkk

/**
 * Shows an OPA push as a notification that opens the app with the push on its intent; when the app's
 * activity gets that intent (processIntent), the click goes through OPA to OpaManager.processNotificationClick,
 * which comes back here (CLICK) to open the push's link.
 */
object WKBaseOpaHandler {

    /**
     * Chooses between posting a notification for the push and acting on its link.
     */
    enum class HandleType { SHOW, CLICK }

    private const val CHANNEL_ID = "opa_push"
    /**
     * This is the extra key under which the notification's intent carries the push JSON;
     * processIntent looks for the same key.
     */
    private const val EXTRA_OPA_MESSAGE = "opa_message"

    fun handleOpaMessage(context: Context, meta: PushMeta, o: Any, type: HandleType) {
        // Any other payload type returns here with no show or click record.
        val push = o as? RecommendPushSchema ?: return
        when (type) {
            HandleType.SHOW -> show(context, meta, push)
            HandleType.CLICK -> open(context, meta, push)
        }
    }

    fun getActionFromSchema(o: Any): RecommendPushSchema.Action? = (o as? RecommendPushSchema)?.action

    fun processIntent(activity: Activity, intent: Intent): Boolean {
        // The extra is removed, so a second call with the same intent returns false and does not
        // pass the click to OPA again.
        val message = intent.getStringExtra(EXTRA_OPA_MESSAGE) ?: return false
        intent.removeExtra(EXTRA_OPA_MESSAGE)
        OpaHelper.processThirdPartyClickData(message)
        return true
    }

    private fun show(context: Context, meta: PushMeta, push: RecommendPushSchema) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // When there is no launch intent, or the push has neither title nor content, no
        // notification is posted and the push is recorded as filtered.
        if (intent == null || (push.title.isEmpty() && push.content.isEmpty())) {
            wwkk.opa().recordShow(EdStatus.FILTERED, EdStatus.Info.NO_CONTENT, meta)
            return
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The extra is meta's JSON with the push schema nested under "payload", and processIntent
        // hands this whole string to OPA.
        intent.putExtra(EXTRA_OPA_MESSAGE, meta.toJson().put("payload", push.toJson()).toString())
        // The push id's hash is both the notification id and the PendingIntent request code. With
        // FLAG_UPDATE_CURRENT, a push with the same id replaces the earlier notification and its
        // intent.
        val id = meta.pushId.hashCode()
        // FLAG_IMMUTABLE exists from API 23 on, so older versions get only FLAG_UPDATE_CURRENT.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist from API 26 on, and creating a channel that already exists
        // does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_chat)
            .setContentTitle(push.title)
            .setContentText(push.content)
            .setContentIntent(PendingIntent.getActivity(context, id, intent, flags))
            .setAutoCancel(true)
            .build()
        manager.notify(id, notification)
        wwkk.opa().recordShow(EdStatus.SHOWN, EdStatus.Info.NOTIFICATION, meta)
    }

    private fun open(context: Context, meta: PushMeta, push: RecommendPushSchema) {
        val action = push.action
        // A push without an action URL is recorded as NONE, whose reason is null. For example,
        // type 2 with a URL becomes OPEN_URL, and an unknown type such as 7 becomes NONE.
        val opaAction = if (action != null && action.hasActionUrl()) OpaAction.convert(action.actionType) else OpaAction.NONE
        wwkk.opa().recordClick(ActStatus.CLICKED, opaAction.actStatusInfo, meta)
        // The click has already been recorded at this point, so a push with no action or no URL
        // returns here afterwards.
        val uri = Uri.parse(action?.actionUrl ?: return)
        // OPEN_APP and NONE do nothing further here.
        when (opaAction) {
            // When no app can view the URL, the exception is printed and the click stays recorded
            // as OPEN_URL.
            OpaAction.OPEN_URL -> try {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            OpaAction.OPEN_DEEP_LINK -> DeepLinkHandler().handleDeepLink(context, uri)
            else -> {}
        }
    }
}

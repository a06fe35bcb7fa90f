/*
 * Turns Firebase push data into system notifications and later acts on the extras those
 * notifications carry back into the app. handleMessage reads a RemoteMessage, copies its data map
 * into the app's launch intent as extras, builds a notification, and shows it under an id from
 * getNotificationId. When the app is opened, handleIntent reads the same data keys back out of the
 * intent and sends each one to its handler: a URL, a store link, a view URI or a deep link.
 * Downloaded notification bitmaps and the resolved small icon stay in object fields until destory
 * recycles the bitmaps.
 */
package com.dorvitec.business.func.firebase.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.gold.miner.mania.StringFog
import com.google.firebase.messaging.RemoteMessage
import com.dorvitec.business.func.firebase.dynamiclink.DeepLinkHandler
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.NotificationChannelHelper
import com.dorvitec.business.utils.OtherUtils
import com.dorvitec.business.wwkk

import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

object FPushUtil {
    /**
     * Hold the most recently downloaded notification bitmaps so destory can recycle them; each new
     * message replaces them.
     */
    private var bitmapLargeImage: Bitmap? = null
    private var bitmapLargeIcon: Bitmap? = null
    /**
     * Small icon resource id, resolved once from app meta-data and reused for later notifications
     * while it is non-zero.
     */
    var icon: Int = 0
    private var PKG_FACEBOOK = StringFog.decrypt("")
    var SHARE_PFS_KEY = StringFog.decrypt("")
        private set
    private var KEY_URL = StringFog.decrypt("")
    private var KEY_VIEW = StringFog.decrypt("")
    private var KEY_DEEP_LINK = StringFog.decrypt("")
    private var KEY_NOT_SHOW_ALIVE = StringFog.decrypt("")
    private var KEY_LARGE_IMAGE = StringFog.decrypt("")
    private var KEY_LARGE_ICON = StringFog.decrypt("")
    private var KEY_START_TO_PLAY = StringFog.decrypt("")
    private var KEY_SMALL_ICON = StringFog.decrypt("")
    /**
     * Every id handed out by getNotificationId; the shown code only adds to it, so ids stay
     * distinct for the life of the process.
     */
    private val usedNotificationIds: ArrayList<Int> = ArrayList()
    val TAG: String = FPushUtil::class.java.simpleName
    private const val NOTIFICATION_ID: Int = 0x123

    init {
        PKG_FACEBOOK = StringFog.decrypt("")
        SHARE_PFS_KEY = StringFog.decrypt("")

        KEY_URL = StringFog.decrypt("")
        KEY_VIEW = StringFog.decrypt("")
        KEY_DEEP_LINK = StringFog.decrypt("")
        KEY_NOT_SHOW_ALIVE = StringFog.decrypt("")
        KEY_LARGE_IMAGE = StringFog.decrypt("")
        KEY_LARGE_ICON = StringFog.decrypt("")
        KEY_START_TO_PLAY = StringFog.decrypt("")
        KEY_SMALL_ICON = StringFog.decrypt("")
    }

    //get notification id
    private fun getNotificationId(): Int {
        // Tries 0 first, then draws random values in 0..9999 until one is not in
        // usedNotificationIds. The first call returns 0; a later call might draw 0, reject it,
        // then return 4271.
        val random = Random()
        var id = 0
        while (usedNotificationIds.contains(id)) {
            id = random.nextInt(1000 * 10)
        }
        usedNotificationIds.add(id)
        return id
    }


    /**
     * 针对app active下的push系列处理
     */
    fun handleIntent(context: Context, intent: Intent?): Boolean {
        // All four extras are read and handled independently. The result is true if at least one
        // handler reports success, and false for a null intent or empty extras.
        if (intent == null) return false

        wwkk.log(StringFog.decrypt(""))
        var flag = false
        val bundle = intent.extras
        if (bundle != null) {
            var viewUrl: String? = ""
            var startToPlay: String? = ""
            var viewMsg: String? = ""
            var deepLinkMsg: String? = ""

            //web view
            try {
                viewUrl = bundle.getString(KEY_URL)
                // Each key is removed after it is read, so handling the same intent again will not
                // repeat the action.
                bundle.remove(KEY_URL)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            //start to play
            try {
                startToPlay = bundle.getString(KEY_START_TO_PLAY)
                bundle.remove(KEY_START_TO_PLAY)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            //view msg
            try {
                viewMsg = bundle.getString(KEY_VIEW)
                bundle.remove(KEY_VIEW)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            //deep link msg
            try {
                deepLinkMsg = bundle.getString(KEY_DEEP_LINK)
                bundle.remove(KEY_DEEP_LINK)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            //open url
            if (!TextUtils.isEmpty(viewUrl)) {
                // The handlers run in a fixed order (URL, store, view, deep link), so several
                // actions can fire from one intent.
                if (doOpenUrl(viewUrl!!)) {
                    flag = true
                }
            }

            //play
            if (!TextUtils.isEmpty(startToPlay)) {
                if (doOpenPlay(context, startToPlay!!)) {
                    flag = true
                }
            }

            //open view page
            if (!TextUtils.isEmpty(viewMsg)) {
                if (doOpenView(context, viewMsg!!)) {
                    flag = true
                }
            }

            //deep link
            if (!TextUtils.isEmpty(deepLinkMsg)) {
                if (doDeepLink(context, deepLinkMsg!!)) {
                    flag = true
                }
            }
            //send
            try {
                // Flushes whatever the handlers recorded; any error here is swallowed so it cannot
                // change the return value.
                wwkk.dp().send()
            } catch (e: Throwable) {
            }
        }
        return flag
    }

    /**
     * Always reports success, because the parsed URI is passed on without any check of what the
     * handler did.
     */
    private fun doDeepLink(context: Context, deepLinkMsg: String): Boolean {
        val deepLinkHandler = DeepLinkHandler()

        val uri = Uri.parse(deepLinkMsg)
        deepLinkHandler.handleDeepLink(context, uri)
        return true
    }

    private fun doOpenView(context: Context, viewMsg: String): Boolean {
        // The message is split into URI items, with trailing empty items dropped; only the first
        // two are ever used.
        val msgItems = viewMsg.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val intent = Intent(StringFog.decrypt(""))
        var uri = Uri.parse(msgItems[0])
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)

            return true
        } catch (e: Exception) {
            // fall back to the second uri, if any
            if (msgItems.size > 1) {
                // Uses the second item only if it exists; otherwise the retry below launches the
                // same intent a second time.
                uri = Uri.parse(msgItems[1])
                intent.data = uri
            }
            try {
                context.startActivity(intent)
                return true
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            e.printStackTrace()
        }

        return false
    }

    /**
     * Records the event before launching the store, so the event is logged even if the launch then
     * throws.
     */
    private fun doOpenPlay(context: Context, startToPlay: String): Boolean {
        try {
            wwkk.dp().record(DPConst.FP_OPEN_PLAY)
            OtherUtils.startToStoreByUrl(context, startToPlay)
            return true
        } catch (e: Exception) {
            return false
        }
    }

    // builds and shows a notification for a received push message
    fun handleMessage(context: Context, remoteMessage: RemoteMessage?) {

        if (remoteMessage == null) return
        wwkk.log(TAG, StringFog.decrypt(""))

        val data = remoteMessage.data

        if (data != null) {
            // Any non-empty value under this key suppresses the notification entirely; only the
            // interception event is recorded.
            if (!TextUtils.isEmpty(data[KEY_NOT_SHOW_ALIVE])) {
                wwkk.dp().record(DPConst.FP_INTERCEPT_NOTIFICATION)
                return
            }
        }

        // Without a launch intent there is nothing to open, so no notification is shown.
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (intent === null) return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // CLEAR_TASK together with NEW_TASK restarts the app's task, so the launched activity
        // receives these extras fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // Copies every data entry as a string extra; these are the keys handleIntent later looks
        // up.
        if (data != null && data.isNotEmpty()) {
            for ((key, value) in data) {
                intent.putExtra(key, value)
            }
        }

        // 将intent再次配置一下
        if (wwkk.fpush().getFirebasePushAssist() != null) {
            intent = wwkk.fpush().getFirebasePushAssist()!!.modifyNotificationIntent(intent)
        }

        val notificationId = getNotificationId()
        // The notification id doubles as the request code, so each notification gets its own
        // PendingIntent rather than replacing an earlier one. FLAG_IMMUTABLE is added only from
        // API 23, where the flag exists.
        val pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0))

        var largeImgUrl: String? = null
        var largeIconUrl: String? = null
        if (data != null) {
            largeImgUrl = data[KEY_LARGE_IMAGE]
            largeIconUrl = data[KEY_LARGE_ICON]
        }
        var title: String? = null
        var body: String? = null
        var notification = remoteMessage.notification
        if (notification != null) {
            title = notification.title
            body = notification.body
        }
        // A message with neither a title nor a body is dropped, even though its id and
        // PendingIntent were already created.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            return
        }

        val defaultSoundUri = RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION)

        if (TextUtils.isEmpty(title)) {
            title = ""
        }
        if (TextUtils.isEmpty(body)) {
            body = ""
        }

        //背景色
        var iconColorId = -1
        try {
            val appInfo = wwkk.app().packageManager
                    .getApplicationInfo(wwkk.app().packageName,
                            PackageManager.GET_META_DATA)
            if (appInfo != null && appInfo.metaData != null) {
                // The meta-data lookup is skipped once icon is set; Bundle.getInt yields 0 for a
                // missing key, which triggers the fallback to the app icon.
                if (icon == 0) {
                    icon = appInfo.metaData.getInt(StringFog.decrypt(""))
                    //替补
                    if (icon == 0) {
                        icon = appInfo.icon
                    }
                }
                // icon background color
                iconColorId = appInfo.metaData.getInt(StringFog.decrypt(""))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // The builder uses the application context and the shared default channel, while the color
        // lookup below uses the caller's context.
        val notificationBuilder = NotificationCompat.Builder(wwkk.app(), NotificationChannelHelper.getDefaultChannelId())


        // Downloads run synchronously, and a failed download just leaves that visual out.
        if (largeIconUrl != null) {
            bitmapLargeIcon = getBitmapFromUrl(largeIconUrl)
            if (bitmapLargeIcon != null) {
                notificationBuilder.setLargeIcon(bitmapLargeIcon)
            }
        }
        if (largeImgUrl != null) {
            bitmapLargeImage = getBitmapFromUrl(largeImgUrl)
            if (bitmapLargeImage != null) {
                notificationBuilder.setStyle(NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmapLargeImage))
            }
        }

        try {
            // A colour id that does not resolve throws Resources.NotFoundException, which is
            // caught so the notification is still built without a colour.
            if (iconColorId != -1) {
                val color = ContextCompat.getColor(context, iconColorId)
                notificationBuilder.color = color
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }

        // Auto-cancel removes the notification once tapped, matching the one-shot PendingIntent.
        val builtNotification = notificationBuilder
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .build()

        //前台显示的
        wwkk.dp().recordNoFireBase(DPConst.FIREBASE_NOTIFICATION_SHOW_FOREGROUND, 1)
        // The foreground-show event is recorded before notify runs, so it is counted even if
        // posting then fails.
        if (data != null && wwkk.fpush().getFirebasePushAssist() != null) {
            wwkk.fpush().getFirebasePushAssist()!!.recordNotificationShowOnForeground(data)
        }
        //推送
        (context.getSystemService(StringFog.decrypt("")) as NotificationManager?)?.run {
            try {
                //通知
                notify(notificationId, builtNotification)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //send
        wwkk.dp().send()
    }


    /**
     * Returns false only if opening the web view or recording the event throws.
     */
    private fun doOpenUrl(openUrl: String): Boolean {
        wwkk.log(TAG, StringFog.decrypt("") + openUrl)
        try {
            wwkk.webview().open(openUrl)
            wwkk.dp().record(DPConst.FP_SHOW_URL)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    //通过url获取bitmap
    fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        // Blocks on the network. On Android's main thread the connection throws, which the catch
        // turns into null, just as it does for a bad URL or any I/O error.
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val inputStream = connection.inputStream
            // use closes the stream before disconnect runs. decodeStream can itself return null
            // for data that is not an image.
            return inputStream.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() }

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Recycles only the bitmaps currently held in the fields; the isRecycled checks make repeated
     * calls harmless, and any exception is ignored.
     */
    fun destory() {
        try {
            if (bitmapLargeImage?.isRecycled == false) {
                bitmapLargeImage!!.recycle()
            }

            if (bitmapLargeIcon?.isRecycled == false) {
                bitmapLargeIcon!!.recycle()
            }
        } catch (e: Exception) {
        }

    }
}

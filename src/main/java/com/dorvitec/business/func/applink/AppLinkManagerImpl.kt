/*
 * Finds deferred deep links from two sources, a target URL stored in the install referrer and a
 * Facebook deferred app link fetched in init, and starts an activity for them. The referrer source
 * always comes first, both in getTargetUri and in handleDeferredDeepLink. Each source starts at
 * most one activity until resetHandleState clears its started flag. The Facebook URI is filled in
 * by an asynchronous callback, so calls made before that callback returns only see the referrer
 * source.
 */
package com.dorvitec.business.func.applink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.facebook.applinks.AppLinkData
import com.gold.miner.mania.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.safedk.android.utils.Logger
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.referrer.InstallReferrer

class AppLinkManagerImpl private constructor() : AppLinkManager {
    // AdWords Deferred App Link 相关变量
    private var isAdWordsDeferredAppLinkTargetUriStarted = false

    // Facebook Deferred App Link 相关变量
    private var facebookDeferredAppLinkTargetUri: Uri? = null
    /**
     * Becomes true only after a successful startActivity for the Facebook URI, and blocks any
     * repeat launch until reset.
     */
    private var isFacebookDeferredAppLinkTargetUriStarted = false

    /**
     * The referrer is re-read and re-parsed on each call. It is split into tokens, and each token
     * is split into key and value. Tokens with fewer than two parts are skipped, parts after the
     * second are dropped, and a duplicate key keeps its last value. dropLastWhile removes trailing
     * empty pieces, so a trailing separator adds no empty token.
     */
    override fun getInstallReferrerData(): HashMap<String, String> {
        val data = HashMap<String, String>()
        val installReferrer: String? = InstallReferrer.getInstallReferrer()
        if (TextUtils.isEmpty(installReferrer)) {
            return data
        }
        for (token in installReferrer!!.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            val tokens: Array<String> = token.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tokens.size >= 2) {
                data[tokens[0]] = tokens[1]
            }
        }
        return data
    }

    override fun getTargetUri(): Uri? {
        // The Facebook URI is used only when the referrer has no target URL, and it stays null
        // until the fetch callback stores one.
        return getAdWordsDeferredAppLinkTargetUri() ?: facebookDeferredAppLinkTargetUri
    }

    private fun getAdWordsDeferredAppLinkTargetUri(): Uri? {
        val deepLinkUrl = getInstallReferrerData()[REFERRER_DATA_TARGET_URL_KEY]
        return if (deepLinkUrl.isNullOrEmpty()) {
            null
        } else{
            android.net.Uri.parse(deepLinkUrl)
        }
    }

    /**
     * Both flags are cleared before the fetch starts, so each source may launch again after init.
     */
    override fun init() {
        resetHandleState()
        // 获取 facebook deep link
        AppLinkData.fetchDeferredAppLinkData(wwkk.app(), object : AppLinkData.CompletionHandler {
            override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                if (appLinkData != null) {
                    val uri: Uri? = appLinkData.targetUri
                    wwkk.log(TAG, StringFog.decrypt("") + uri)
                    // Only a non-null, non-empty URI is stored; a null or empty result leaves any
                    // earlier value in place.
                    if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                        facebookDeferredAppLinkTargetUri = uri
                    }
                } else {
                    wwkk.log(TAG, StringFog.decrypt(""))
                }
            }
        })
    }

    override fun handleDeferredDeepLink(context: Context): Boolean {
        // The || short-circuits, so the Facebook link is tried only when the referrer link did not
        // start an activity.
        return handleAdWordsDeferredAppLinkTargetUrl(context) || handleFacebookDeferredAppLinkTargetUrl(context)
    }

    private fun handleAdWordsDeferredAppLinkTargetUrl(context: Context): Boolean {
        // Once a launch has succeeded, this returns false until resetHandleState is called.
        if (isAdWordsDeferredAppLinkTargetUriStarted) {
            wwkk.log(TAG, StringFog.decrypt(""))
            return false
        }

        val deepLinkUrl = getInstallReferrerData()[REFERRER_DATA_TARGET_URL_KEY]

        // null or empty.
        if (deepLinkUrl.isNullOrEmpty())
            return false
        val intent = Intent()
        try {
            intent.data = Uri.parse(deepLinkUrl)

            // A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            safedkContextStartActivity(context, intent)
            // The flag is set only after startActivity returns, so a failed launch leaves it false
            // and a later call can retry.
            isAdWordsDeferredAppLinkTargetUriStarted = true
            return true
        } catch (e: Exception) {
            wwkk.loge(TAG, StringFog.decrypt("") + deepLinkUrl)
            e.printStackTrace()
            // A failure in parsing or in startActivity (for example, no activity handles the URI)
            // is logged and reported, then the method falls through to return false.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return false
    }


    private fun handleFacebookDeferredAppLinkTargetUrl(context: Context): Boolean {
        if (isFacebookDeferredAppLinkTargetUriStarted) {
            wwkk.log(TAG, StringFog.decrypt(""))
            return false
        }

        // Stays null until the asynchronous fetch stores a URI.
        if (facebookDeferredAppLinkTargetUri == null) {
            return false
        }
        val intent = Intent()
        intent.data = facebookDeferredAppLinkTargetUri

        try {
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            safedkContextStartActivity(context, intent)
            isFacebookDeferredAppLinkTargetUriStarted = true
            return true
        } catch (e: Exception) {
            wwkk.loge(TAG, StringFog.decrypt("") + facebookDeferredAppLinkTargetUri)
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return false
    }

    /**
     * Lets each source launch one more time.
     */
    override fun resetHandleState() {
        isAdWordsDeferredAppLinkTargetUriStarted = false
        isFacebookDeferredAppLinkTargetUriStarted = false
    }

    companion object {
        private var TAG = StringFog.decrypt("")
        private var REFERRER_DATA_TARGET_URL_KEY = StringFog.decrypt("")

        fun registerInstance() {
            wwkk.Ext.setAppLinkManager(instance ?: synchronized(this) {
                instance ?: AppLinkManagerImpl().also {
                    instance = it
                }
            })
        }

        // Logs the call through SafeDK before starting the activity; a null intent is ignored.
        @JvmStatic
        fun safedkContextStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }

        @Volatile
        private var instance: AppLinkManagerImpl? = null
    }
}

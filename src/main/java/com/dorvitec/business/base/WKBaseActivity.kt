/*
 * Base activity that passes launch and new intents through push, OPA and subclass handlers, and
 * calls shouldFinish when any of them claims the intent during creation. Launcher detection
 * queries the package manager once and caches activity class names in a companion list shared by
 * every instance. Each onCreate also logs a stored or freshly fetched Firebase token and records
 * two appsflyer loyalty events.
 */
package com.dorvitec.business.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.gold.miner.mania.StringFog
import com.google.firebase.iid.FirebaseInstanceId
import com.dorvitec.business.func.firebase.push.FPushUtil
import com.dorvitec.business.func.firebase.push.Handleable
import com.dorvitec.business.func.opa.WKBaseOpaHandler
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

open class WKBaseActivity : AppCompatActivity() {

    open fun shouldFinish() {

    }

    /**
     * On the first call, builds the list from two queryIntentActivities lookups on one intent,
     * swapping one category for another in between. It then checks this activity's class name
     * against it. Nothing here rebuilds the list, so later calls reuse the first result.
     */
    private fun isLauncherActivity(): Boolean {
        var isLaunch = false
        if (mLauncherActivityList == null) {
            mLauncherActivityList = ArrayList()
            val intent = Intent(StringFog.decrypt(""))
            intent.addCategory(StringFog.decrypt(""))
            intent.setPackage(packageName)
            for (resolveInfo in packageManager.queryIntentActivities(intent, 0)) {
                mLauncherActivityList?.add(resolveInfo.activityInfo.name)
            }
            intent.removeCategory(StringFog.decrypt(""))
            intent.addCategory(StringFog.decrypt(""))
            for (resolveInfo in packageManager.queryIntentActivities(intent, 0)) {
                mLauncherActivityList?.add(resolveInfo.activityInfo.name)
            }
        }
        mLauncherActivityList?.let {
            isLaunch = it.contains(componentName.className)
        }
        return isLaunch
    }

    /**
     * A subclass returning false skips the launcher check, and then only activities implementing
     * Handleable dispatch intents.
     */
    open fun handleIntentIfLauncher(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dispatch runs before super.onCreate, so handlers and shouldFinish see the activity
        // before its own setup. Passing true lets shouldFinish fire.
        if (handleIntentIfLauncher() && isLauncherActivity()) {
            dispatchIntent(intent, true)
        } else {
            if (this is Handleable) {
                dispatchIntent(intent, true)
            }
        }
        super.onCreate(savedInstanceState)
        logFirebaseToken()
        wwkk.appsflyer().loyalUserRecordReal()
        wwkk.appsflyer().loyalUserRecordRealIn30Days()
    }

    private fun logFirebaseToken() {
        // Reads the preference first and asks FirebaseInstanceId only when it is empty. A non-null
        // token is stored so later creations skip the request.
        var token: String? = SharePreUtils.getInstance().getStringValue(FPushUtil.SHARE_PFS_KEY, "")
        if (TextUtils.isEmpty(token)) {
            val instanceId = FirebaseInstanceId.getInstance()
            token = instanceId.token
            if (token != null) {
                SharePreUtils.getInstance().putString(FPushUtil.SHARE_PFS_KEY, token)
            }
        }
        if (!TextUtils.isEmpty(token)) {
            wwkk.logw(StringFog.decrypt("") + token)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes first so getIntent hands the new intent to the handlers. Passing false
        // means shouldFinish is never triggered from here.
        setIntent(intent)
        if (handleIntentIfLauncher() && isLauncherActivity()) {
            dispatchIntent(getIntent(), false)
        } else {
            if (this is Handleable) {
                dispatchIntent(intent, false)
            }
        }
    }

    /**
     * Every handler runs, and none skips the others: FPushUtil, then OPA only when init.isOpa is
     * true (a null init counts as false), then handleIntent. For example, if only the push handler
     * returns true, shouldFinish runs when called from onCreate but not when called from
     * onNewIntent.
     */
    private fun dispatchIntent(intent: Intent, hasCreated: Boolean) {
        val pushFlag = FPushUtil.handleIntent(this, intent)
        val opaHandled = if (wwkk.account().init?.isOpa == true) WKBaseOpaHandler.processIntent(this, intent) else false
        val flag = handleIntent(intent)
        if ((flag || pushFlag || opaHandled) && hasCreated) {
            shouldFinish()
        }
        // FCM mix data is processed whenever OPA is enabled, whether or not any handler claimed
        // the intent.
        if (wwkk.account().init?.isOpa == true) {
            wwkk.opa().processFCMMixData(intent)
        }
    }

    open fun handleIntent(intent: Intent): Boolean {
        return false
    }

    open val additionalPageInfo: Map<String, Any>?
        get() = null

    companion object {
        /**
         * Shared by all subclasses for the life of the process, and filled by the first
         * isLauncherActivity call.
         */
        private var mLauncherActivityList: ArrayList<String>? = null
    }
}

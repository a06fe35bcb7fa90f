/*
 * Opens a store or market page through an ACTION-style intent built from decoded strings. The
 * package-based and URL-based entry points share one flow. The intent is resolved, then pinned to
 * the Google Play package when Play is among the handlers, then started as a new task. Pinning
 * makes Play open directly instead of showing a chooser.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.gold.miner.mania.StringFog
import com.dorvitec.business.wwkk

object OtherUtils {
    private val PACKAGE_NAME_GOOGLE_PLAY = StringFog.decrypt("")

    /**
     * @param pkg     包名
     */
    fun startToStoreByPkg(context: Context, pkg: String) {
        val pm = context.packageManager
        val intent = Intent(StringFog.decrypt(""))

        // The URL joins decoded pieces around the target pkg and around the caller's own package
        // name, in which one decoded substring is replaced by another.
        val marketUrl = (StringFog.decrypt("")
                + pkg
                + StringFog.decrypt("") + context.packageName.replace(StringFog.decrypt(""), StringFog.decrypt(""))
                + StringFog.decrypt(""))
        wwkk.logs(marketUrl)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setData(Uri.parse(marketUrl))
        // A null result means no activity handles the intent, which leads to the second attempt
        // below.
        val resolveInfo = intent.resolveActivity(pm)

        if (resolveInfo != null) {
            var hasGoogle = false
            // Only default-category handlers are listed, and one Play entry among them is enough
            // to pin the intent.
            val list = pm.queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (info in list) {
                if (info.activityInfo.packageName == PACKAGE_NAME_GOOGLE_PLAY) {
                    hasGoogle = true
                    break
                }
            }
            if (hasGoogle) {
                intent.setPackage(PACKAGE_NAME_GOOGLE_PLAY)
            }
            context.startActivity(intent)
        } else {
            // The second attempt starts the activity only if resolving again finds a handler.
            // Otherwise the call silently does nothing.
            intent.setData(Uri.parse(marketUrl))
            val resolveInfo2 = intent.resolveActivity(pm)
            if (resolveInfo2 != null) {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Uses the same resolve, pin-to-Play and start flow as startToStoreByPkg, but takes the
     * caller's URL unchanged.
     */
    fun startToStoreByUrl(context: Context, url: String) {
        val pm = context.packageManager
        val intent = Intent(StringFog.decrypt(""))
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setData(Uri.parse(url))
        val resolveInfo = intent.resolveActivity(pm)

        if (resolveInfo != null) {
            var hasGoogle = false
            val list = pm.queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (info in list) {
                if (info.activityInfo.packageName == PACKAGE_NAME_GOOGLE_PLAY) {
                    hasGoogle = true
                    break
                }
            }
            if (hasGoogle) {
                intent.setPackage(PACKAGE_NAME_GOOGLE_PLAY)
            }
            context.startActivity(intent)
        } else {
            intent.setData(Uri.parse(url))
            val resolveInfo2 = intent.resolveActivity(pm)
            if (resolveInfo2 != null) {
                context.startActivity(intent)
            }
        }
    }
}

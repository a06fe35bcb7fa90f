package com.gardavio.android.armada.utility

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import com.gold.miner.mania.StringFog
import org.json.JSONArray
import org.json.JSONObject

object InstalledAppsCollector {

    private val primaryQueryAction = StringFog.decrypt("")
    private val secondaryQueryAction = StringFog.decrypt("")

    fun collectInstalledApps(context: Context): JSONArray {
        val appArray = JSONArray()

        val packages = mergePackages(context)
        if (packages.isNotEmpty()) {
            for (pkg in packages) {
                try {
                    // get desired information about every package and convert it into JSONObject
                    val packageInfo = context.packageManager.getPackageInfo(pkg, 0)
                    if (packageInfo != null) {
                        val versionCode = packageInfo.versionCode
                        val applicationVersion: String? = packageInfo.versionName
                        val installTime = packageInfo.firstInstallTime
                        val app = JSONObject()
                        app.put(StringFog.decrypt(""), pkg)
                        app.put(StringFog.decrypt(""), versionCode)
                        app.put(StringFog.decrypt(""), applicationVersion)
                        app.put(StringFog.decrypt(""), installTime)
                        appArray.put(app)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return appArray
    }

    fun listPackages(context: Context?): HashSet<String> {
        val set = HashSet<String>()
        if (null == context) {
            return set
        }
        val all: HashSet<String> = mergePackages(context)
        if (all.isNotEmpty()) {
            set.addAll(all)
        }
        return set
    }

    private fun mergePackages(context: Context): HashSet<String> {
        val set = HashSet<String>()
        val queriedPackages = queryActivityPackages(context)
        if (queriedPackages != null && queriedPackages.isNotEmpty()) {
            set.addAll(queriedPackages)
        }
        return set
    }

    private fun queryActivityPackages(context: Context?): HashSet<String>? {
        if (null == context) {
            return null
        }
        var result: HashSet<String>? = null
        val mainIntent = Intent(primaryQueryAction)
        try {
            val selfActivities: MutableList<ResolveInfo>?  = context.packageManager.
            queryIntentActivities(mainIntent, 0)
            if (selfActivities != null && selfActivities.isNotEmpty()) {
                result = HashSet()
                for (selfActivity in selfActivities) {
                    result.add(selfActivity.activityInfo.packageName)
                }
            }
        } catch (t: Exception) {
            t.printStackTrace()
        }

        val secondIntent = Intent(secondaryQueryAction)
        try {
            val selfActivities: MutableList<ResolveInfo>? =
                context.packageManager.queryIntentActivities(secondIntent, 0)
            if (selfActivities != null && selfActivities.isNotEmpty()) {
                result = result ?: HashSet()
                for (selfActivity in selfActivities) {
                    result.add(selfActivity.activityInfo.packageName)
                }
            }
        } catch (t: Exception) {
            t.printStackTrace()
        }
        return result
    }

    private fun Collection<*>?.isNotEmpty(): Boolean {
        return null != this && !this.isEmpty()
    }
}

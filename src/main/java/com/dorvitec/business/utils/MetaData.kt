package com.dorvitec.business.utils

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject

/** The app's manifest meta-data. */
object MetaData {

    /** All of the application's meta-data as one JSON object of strings. */
    fun getAllMetaDataString(context: Context): String {
        val meta = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: return ""
        val json = JSONObject()
        for (key in meta.keySet()) {
            json.put(key, meta.get(key).toString())
        }
        return json.toString()
    }
}

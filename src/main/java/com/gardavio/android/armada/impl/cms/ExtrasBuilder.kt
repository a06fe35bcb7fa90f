/*
 * Builds the extras string for a CMS ad request: a JSON object holding the flag under a fixed key
 * plus every caller parameter, encoded as UTF-8 and then as single-line Base64.
 */
package com.gardavio.android.armada.impl.cms

import android.util.Base64
import com.gold.miner.mania.StringFog
import org.json.JSONException
import org.json.JSONObject

internal class ExtrasBuilder {
    private var flag = false
    private val params: MutableMap<String, String?> = HashMap()
    fun setFlag(flag: Boolean): ExtrasBuilder {
        this.flag = flag
        return this
    }

    /**
     * Null or empty maps are ignored. A parameter whose key matches the flag's key replaces the
     * flag, because parameters are put after it.
     */
    fun putParams(params: Map<String, String>?): ExtrasBuilder {
        if (params != null && !params.isEmpty()) {
            this.params.putAll(params)
        }
        return this
    }

    fun build(): String? {
        try {
            val jo = JSONObject()
            jo.put(StringFog.decrypt(""), flag)
            if (!params.isEmpty()) {
                for ((key, value) in params) {
                    jo.put(key, value)
                }
            }
            val data = jo.toString().toByteArray(Charsets.UTF_8)
            val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
            // Any JSONException makes build return null.
            return base64.trim { it <= ' ' }
        } catch (e: JSONException) {
        }
        return null
    }
}

/*
 * Parses a JSON config answer into the interval, version, referrer, function-config and rules
 * fields that IFunctionConfig callers read. parseConfig clears the three payload fields, reads the
 * intervals from the outer object, then hands parseInfo either that object or a payload decoded
 * through CoreHelper.get and parsed again. Parse failures are never thrown to the caller; they
 * become configErrorCode values.
 */
package com.gardavio.android.armada.sdk.config

import android.text.TextUtils
import com.gardavio.android.armada.api.IFunctionConfig
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gardavio.android.resource.ui.core.CoreHelper
import com.gold.miner.mania.StringFog
import org.json.JSONException
import org.json.JSONObject

class FunctionConfig : IFunctionConfig {
    var rules: String? = null
    override var referrer: String? = null
    override var functionConfig: String? = null
    override var version: String? = null
    var shortInterval: Long = 0
    var mediumInterval: Long = 0
    var longInterval: Long = 0
    var maxInterval: Long = 0
    override var configErrorCode: Int = 0
    /**
     * Starts at 10800 and changes only when an answer carries the matching key, because
     * parseConfig passes the current value as the default.
     */
    var requestInterval = 10800L
    // Server time of the answer; stored beside the version and config timestamps (as the switch config does).
    var serverTime: Long = 0

    /**
     * The three payload fields are cleared first, so a key missing from this answer reads as null
     * rather than keeping the previous answer's value; the intervals are not cleared, so if the
     * text is not valid JSON they keep earlier values.
     */
    fun parseConfig(config: String) {
        referrer = null
        functionConfig = null
        rules = null

        try {
            val json = JSONObject(config)
            // The flag defaults to false, so an answer without it is read as a plain, unencoded
            // object.
            val isEncrypted = json.optBoolean(StringFog.decrypt(""), false)
            shortInterval = json.optLong(StringFog.decrypt(""), 0)
            mediumInterval = json.optLong(StringFog.decrypt(""), 0)
            longInterval = json.optLong(StringFog.decrypt(""), 0)
            maxInterval = json.optLong(StringFog.decrypt(""), 0)
            serverTime = json.optLong("serverTime", 0)

            if (isEncrypted) {
                val info = json.getString(StringFog.decrypt(""))
                // The decoded text must parse as a JSON object, otherwise the JSONException leads
                // to code 8002.
                val originInfo = CoreHelper.get(info)
                val originJson = JSONObject(originInfo)
                parseInfo(originJson)
            } else {
                parseInfo(json)
            }

            // The version is always read from the outer object, even when the payload is encoded.
            version = json.optString(StringFog.decrypt(""))
            if (!TextUtils.isEmpty(version)) {
                // version holds JSON object text and referrer is one key of it; if version is not
                // JSON, the exception gives 8002 after functionConfig and rules were already set.
                referrer = JSONObject(version!!).optString(StringFog.decrypt(""))
            }

            requestInterval = json.optLong(StringFog.decrypt(""), requestInterval)

            // A nonzero code found in the raw text by DeviceInfoUtils.parseNestedInt is stored;
            // zero means no error.
            val errorCode = DeviceInfoUtils.parseNestedInt(config)
            configErrorCode = if (errorCode != 0) {
                errorCode
            } else {
                0
            }

        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
            // Malformed JSON or a missing required key gives 8002; any other exception gives 8004.
            configErrorCode = 8002
        } catch (exception: Exception) {
            exception.printStackTrace()
            configErrorCode = 8004
        }

    }

    @Throws(JSONException::class)
    private fun parseInfo(json: JSONObject) {
        // functionConfig is set only when this value is zero, negative or absent; a positive value
        // leaves it null, which RequestScheduler treats as a config still to be fetched.
        val pendingCheck = json.optLong(StringFog.decrypt(""), 0)
        if (json.has(StringFog.decrypt("")) && pendingCheck <= 0) {
            functionConfig = json.getJSONArray(StringFog.decrypt("")).toString()
        }
        if (json.has(StringFog.decrypt(""))) {
            rules = json.getJSONArray(StringFog.decrypt("")).toString()
        }
    }
}

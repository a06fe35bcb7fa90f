/*
 * Turns a JSON object whose keys are integer strings into a map from those integers to the JSON
 * text of their array values. Only entries whose value is a non-empty array are kept. Any parse
 * failure discards every entry read so far, reports an error message through the data-collection
 * hook, and returns an empty map.
 */
package com.gardavio.android.armada.sdk.priority

import android.text.TextUtils

import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.gold.miner.mania.StringFog

import org.json.JSONException
import org.json.JSONObject

object PriorityConfigParser {
    private val tag = PriorityConfigParser::class.java.simpleName

    val firstText = StringFog.decrypt("")

    private val secondText = StringFog.decrypt("")

    private val thirdText = StringFog.decrypt("")

    fun parseConfig(config: String): HashMap<Int, String> {
        val map = HashMap<Int, String>()
        // Empty input returns the empty map without logging or reporting an error.
        if (TextUtils.isEmpty(config)) return map
        val errorMessage = try {
            val json = JSONObject(config)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key: String = keys.next()
                if (!TextUtils.isEmpty(key)) {
                    val array = json.optJSONArray(key)
                    if (array != null && array.length() > 0) {
                        // This line is reached only for non-empty arrays, so {"2":[],"x":5} adds
                        // nothing. A non-numeric key that holds an array, such as {"a":[1]},
                        // throws here and fails the whole parse, not just that entry.
                        val k = key.toInt()
                        val v = array.toString()
                        map[k] = v
                    }
                }
            }
            if (ArmadaManager.sDebugMode) AppLog.logInfo(tag, StringFog.decrypt("") + map)
            return map
        } catch (e: JSONException) {
            e.printStackTrace()
            StringFog.decrypt("")
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            StringFog.decrypt("")
        } catch (e: NullPointerException) {
            e.printStackTrace()
            StringFog.decrypt("")
        }
        //解析出现异常的时候应当将结果清空
        map.clear()
        val data = HashMap<String, String>()
        data[StringFog.decrypt("")] = errorMessage
        ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
        return map
    }
}

/*
 * Turns a parsed function-config array into one FunctionConfig per element, kept in array order,
 * for FunctionConfigManager to use.
 */
package com.android.fluyt.function

import org.json.JSONArray

/** Reads each object of a function-config array into a [FunctionConfig]. */
class FunctionConfigParser : FunctionConfigManager.IParseConfig {

    override fun parseData(configArray: JSONArray): List<FunctionConfig> {
        val result = ArrayList<FunctionConfig>()
        for (i in 0 until configArray.length()) {
            // An element that is not an object is skipped, so the list can be shorter than the
            // array.
            val item = configArray.optJSONObject(i) ?: continue
            val config = FunctionConfig()
            config.parseJson(item)
            result.add(config)
        }
        return result
    }
}

/*
 * Holds one shared Gson instance for serializing and parsing; fromJson returns null for null,
 * empty or whitespace-only input without calling Gson, while malformed JSON still throws
 * JsonSyntaxException.
 */
package com.dorvitec.business.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException

object JsonTools {

    val gson: Gson = GsonBuilder().create()

    /**
     * 生成json字符串
     */
    @Throws(JsonIOException::class)
    fun buildJsonStr(obj: Any): String {
        return gson.toJson(obj)
    }

    /**
     * 构建实例对象
     */
    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(json: String?, classOfMTarget: Class<T>): T? {
        if (json.isNullOrBlank()) return null
        return gson.fromJson(json, classOfMTarget)
    }
}

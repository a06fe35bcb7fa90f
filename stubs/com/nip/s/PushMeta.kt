// Stands in for com.nip.s of the maker's push library (OPA): log levels, the meta data of one push
// and the content of a push of type RECOMMEND_ANDROID_PUSH_SCHEMA_V1 (title, text and its action).
package com.nip.s

import org.json.JSONObject

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

class PushMeta(
    val pushId: String,
    val batchId: String,
    val dataType: String,
    val pushChannel: String,
    val pushSource: String,
    val custom: String
) {
    fun toJson(): JSONObject = JSONObject().put("push_id", pushId).put("batch_id", batchId).put("data_type", dataType)
        .put("push_channel", pushChannel).put("push_source", pushSource).put("custom", custom)

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = PushMeta(
            json.optString("push_id"), json.optString("batch_id"), json.optString("data_type"),
            json.optString("push_channel"), json.optString("push_source"), json.optString("custom")
        )
    }
}

class RecommendPushSchema(val title: String, val content: String, val action: Action?) {

    class Action(val actionType: Int, val actionUrl: String) {
        fun hasActionType(): Boolean = actionType != 0
        fun hasActionUrl(): Boolean = actionUrl.isNotEmpty()
    }

    fun toJson(): JSONObject = JSONObject().put("title", title).put("content", content).apply {
        action?.let { put("action_type", it.actionType).put("action_url", it.actionUrl) }
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = RecommendPushSchema(
            json.optString("title"), json.optString("content"),
            if (json.has("action_type") || json.has("action_url")) Action(json.optInt("action_type"), json.optString("action_url")) else null
        )
    }
}

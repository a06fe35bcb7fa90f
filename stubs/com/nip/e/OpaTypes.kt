// Stands in for the enums of com.nip.e in the maker's push library (OPA): the statuses of a shown and of
// a clicked push with their reasons, the token-binding kinds, the push channels and the data types.
package com.nip.e

enum class ActStatus(val content: String) {
    CLICKED("clicked"), IGNORED("ignored");

    enum class Info(val content: String) { OPEN_APP("open_app"), OPEN_URL("open_url"), OPEN_DEEP_LINK("open_deep_link") }
}

enum class EdStatus(val content: String) {
    SHOWN("shown"), FILTERED("filtered");

    enum class Info(val content: String) { NOTIFICATION("notification"), NO_CONTENT("no_content") }
}

enum class BindType { CREATE, TIMELY }

enum class Channel { FCM }

enum class DataType { RECOMMEND_ANDROID_PUSH_SCHEMA_V1 }

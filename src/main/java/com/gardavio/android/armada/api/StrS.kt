package com.gardavio.android.armada.api

/** Size of a strip (banner) material. */
enum class StrS {
    Banner,
    Rectangle
}

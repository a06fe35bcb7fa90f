package com.gardavio.android.armada.api

/** Why a material request was made; [typeName] is what the reports carry. */
enum class MtrRqTp(val typeName: String) {
    /** Asked for by the host. */
    RT("request"),
    /** Made by the auto cache. */
    AT("auto"),
    /** A refill after a material was taken or expired. */
    RF("refill"),
    /** A parallel request over all groups. */
    PRL("parallel")
}

package com.gardavio.android.armada.api

/**
 * The function config of one space as the server (or the backup config) gave it.
 * Every member has a default, so an empty config is `object : IFunctionConfig {}`.
 */
interface IFunctionConfig {
    val referrer: String?
        get() = null

    /** The config payload (a JSON array as text). */
    val functionConfig: String?
        get() = null

    val version: String?
        get() = null

    /** 0, or the error of the last fetch. */
    val configErrorCode: Int
        get() = 0
}

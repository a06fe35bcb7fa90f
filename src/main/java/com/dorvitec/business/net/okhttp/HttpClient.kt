package com.dorvitec.business.net.okhttp

import com.dorvitec.business.utils.OkHttpBuilderHelper
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** The business library's one OkHttp client, with the account config's trust material when it names one. */
object HttpClient {
    private const val TIMEOUT_SECONDS = 15L
    private var client: OkHttpClient? = null

    /** Null when the trust material cannot be loaded. */
    @Synchronized
    fun getClient(): OkHttpClient? {
        client?.let { return it }
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        if (!OkHttpBuilderHelper.addSslSocketFactory(builder)) return null
        return builder.build().also { client = it }
    }
}

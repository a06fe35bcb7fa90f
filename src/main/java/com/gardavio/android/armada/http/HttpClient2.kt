package com.gardavio.android.armada.http

import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Armada's HTTP client (okhttp): GET requests whose parameters go in the query string, either
 * blocking ([executeGet]) or with the answer handed to an [HttpCallback] on the main looper ([get]).
 */
class HttpClient2 private constructor() {

    companion object {
        /** The one client. */
        @get:JvmName("instanceHolderValue")
        val instanceHolder: HttpClient2 by lazy { HttpClient2() }

        fun getInstanceHolder(): HttpClient2 = instanceHolder

        private const val TIMEOUT_SECONDS = 15L
    }

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    /** The client itself (callers reach it as `instanceHolder.getInstance()`). */
    fun getInstance(): HttpClient2 = this

    /**
     * Sends a GET request and waits for its response; the caller reads and closes it.
     * Null when the address cannot be parsed.
     */
    @Throws(IOException::class)
    fun executeGet(url: String, params: Map<String, Any?>): Response? {
        val request = buildRequest(url, params) ?: return null
        return client.newCall(request).execute()
    }

    /**
     * Sends a GET request in the background. A callback that takes a String gets every answer's
     * code and body text in [HttpCallback.onSuccess]; another callback gets a 2xx body read from
     * JSON into its type. A failed call (or a non-2xx answer for a JSON callback) goes to
     * [HttpCallback.onFailure].
     */
    fun <T> get(url: String, params: Map<String, Any?>, cb: HttpCallback<in T>) {
        val request = buildRequest(url, params)
        if (request == null) {
            cb.postFailure(IOException("bad url: $url"))
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                cb.postFailure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        val code = it.code()
                        val body = it.body()?.string()
                        val type = cb.responseType
                        if (type == String::class.java) {
                            cb.postSuccess(code, body)
                        } else if (!it.isSuccessful || body == null) {
                            cb.postFailure(IOException("HTTP $code"))
                        } else {
                            cb.postSuccess(code, gson.fromJson<Any>(body, type))
                        }
                    }
                } catch (e: Exception) {
                    cb.postFailure(e)
                }
            }
        })
    }

    private fun buildRequest(url: String, params: Map<String, Any?>): Request? {
        val base = HttpUrl.parse(url) ?: return null
        val builder = base.newBuilder()
        for ((key, value) in params) {
            if (value != null) {
                builder.addQueryParameter(key, value.toString())
            }
        }
        return Request.Builder().url(builder.build()).get().build()
    }
}

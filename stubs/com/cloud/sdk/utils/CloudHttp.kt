// Part of the stand-ins for the maker's cloud SDK (com.cloud.*), whose servers are not part of this
// project: posts a JSON body to the server address that the app hands in (a setting that points at
// this machine) and reads the JSON answer. Used by ActivateClient, ActiveStatistic, ABTestClient,
// DPRecorder and OpaHelper.
package com.cloud.sdk.utils

import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

object CloudHttp {

    /** The server's base address (a host or a URL; a host gets the port, if any) joined to the path. */
    @JvmStatic
    fun url(server: String, path: String, port: Int = 0): String {
        val base = if (server.contains("://")) server else "http://" + server + (if (port > 0) ":$port" else "")
        return base.trimEnd('/') + path
    }

    /** Posts the body; gives the HTTP status and the answer (null when it is no JSON object). Throws IOException when unreachable. */
    @JvmStatic
    fun post(url: String, body: JSONObject): Pair<Int, JSONObject?> {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            val json = try {
                if (text.isBlank()) null else JSONObject(text)
            } catch (e: JSONException) {
                null
            }
            return Pair(code, json)
        } finally {
            connection.disconnect()
        }
    }
}

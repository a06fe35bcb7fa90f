package com.dorvitec.business.func

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress

/**
 * The maker's servers for the tests, on this machine: the business library's server (activation, data points,
 * daily active, A/B, OPA) and Facebook's Graph server, whose addresses the settings name. Keeps every request.
 */
object CloudTestServer {

    val requests = mutableListOf<Pair<String, JSONObject>>()
    private var tokens = 0

    /** A push waits for the next pull, which takes it. */
    @Volatile
    var pushWaiting = false

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val body = exchange.requestBody.bufferedReader().readText()
            val json = if (body.startsWith("{")) JSONObject(body) else JSONObject()
            synchronized(requests) { requests += path to json }
            val answer = when {
                path == "/activate" -> JSONObject().put("token", "token-" + synchronized(this@CloudTestServer) { ++tokens })
                path == "/abtest/diversion" -> JSONObject().put("experiments", JSONArray().apply {
                    val divisions = json.getJSONArray("divisions")
                    for (i in 0 until divisions.length()) {
                        put(JSONObject().put("mark", "exp_" + divisions.getString(i)).put("params", JSONObject().put("color", "blue")))
                    }
                })
                path == "/opa/pull" -> JSONObject().put("messages", if (!pushWaiting) JSONArray() else JSONArray().put(
                    JSONObject().put("push_id", "p1").put("batch_id", "b1").put("data_type", "RECOMMEND_ANDROID_PUSH_SCHEMA_V1")
                        .put("push_channel", "opa").put("push_source", "server").put("custom", "")
                        .put("payload", JSONObject().put("title", "Gold rush").put("content", "Double gold today")
                            .put("action_type", 2).put("action_url", "https://example.com/event"))
                ).also { pushWaiting = false })
                path.endsWith("/activities") -> JSONObject().put("applink_args", JSONObject().put("target_url", "gmm://level/7").toString())
                else -> JSONObject()
            }
            val bytes = answer.toString().toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /** Points the settings at this server; call before the app starts. */
    fun use() {
        val address = "http://127.0.0.1:${server.address.port}"
        System.setProperty("davinci.server", address)
        System.setProperty("wkbase.server", address)
        System.setProperty("facebook.graph.server", address)
    }

    fun received(path: String): List<JSONObject> = synchronized(requests) { requests.filter { it.first == path }.map { it.second } }
}

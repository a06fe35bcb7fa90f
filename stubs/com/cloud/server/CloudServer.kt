// Stands in for the maker's business server (activation, daily-active reports, data points, A/B diversion, OPA
// bind, pull and report) and Facebook's Graph server (deferred app links), which are not part of this project:
// an HTTP server on this machine that keeps every request and answers from what it is given. An activation gets
// a new token; a diversion, the experiments set up for the divisions it asks for; an OPA pull, the pushes queued
// since the last pull; a deferred app link request, the link registered for its advertiser id.
package com.cloud.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder

object CloudServer {

    private val requests = mutableListOf<Pair<String, JSONObject>>()
    private val experiments = HashMap<String, JSONObject>()
    private val pushes = ArrayList<JSONObject>()
    private val appLinks = HashMap<String, String>()
    private var tokens = 0
    private var server: HttpServer? = null

    /**
     * Starts the server on a free port of this machine, once, and points the settings that name the servers
     * (wkbase.server, davinci.server, facebook.graph.server) at it; call before the app starts. Its address.
     */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                val body = exchange.requestBody.bufferedReader().readText()
                val json = if (body.startsWith("{")) JSONObject(body) else JSONObject()
                exchange.requestURI.rawQuery?.split("&")?.forEach {
                    json.put(it.substringBefore("="), URLDecoder.decode(it.substringAfter("=", ""), "UTF-8"))
                }
                val bytes = synchronized(this@CloudServer) {
                    requests += path to json
                    answer(path, json)
                }.toString().toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        server = running
        val address = "http://127.0.0.1:${running.address.port}"
        System.setProperty("davinci.server", address)
        System.setProperty("wkbase.server", address)
        System.setProperty("facebook.graph.server", address)
        return address
    }

    private fun answer(path: String, json: JSONObject): JSONObject = when {
        path == "/activate" -> JSONObject().put("token", "token-" + ++tokens)
        path == "/abtest/diversion" -> JSONObject().put("experiments", JSONArray().apply {
            val divisions = json.getJSONArray("divisions")
            for (i in 0 until divisions.length()) experiments[divisions.getString(i)]?.let { put(it) }
        })
        path == "/opa/pull" -> JSONObject().put("messages", JSONArray(pushes).also { pushes.clear() })
        path.endsWith("/activities") -> appLinks[json.optString("advertiser_id")]?.let {
            JSONObject().put("applink_args", JSONObject().put("target_url", it).toString())
        } ?: JSONObject()
        else -> JSONObject()
    }

    /** Sets up the experiment [mark] with its [params] for the devices that ask for [division]. */
    @Synchronized
    fun experiment(division: String, mark: String, params: JSONObject) {
        experiments[division] = JSONObject().put("mark", mark).put("params", params)
    }

    /** Queues an OPA push message ({meta.., "payload": {..}}) for the next pull, which takes it. */
    @Synchronized
    fun push(message: JSONObject) {
        pushes += message
    }

    /** Registers the deferred app link of the installation with this advertiser id. */
    @Synchronized
    fun appLink(advertiserId: String, targetUrl: String) {
        appLinks[advertiserId] = targetUrl
    }

    /** The bodies (with the query's parameters) of the requests received on [path]. */
    @Synchronized
    fun received(path: String): List<JSONObject> = requests.filter { it.first == path }.map { it.second }
}

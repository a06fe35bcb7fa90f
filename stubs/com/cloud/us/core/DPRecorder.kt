// Stands in for com.cloud.us.core.DPRecorder of the maker's usage (data point) library, whose server is not
// part of this project. It queues each record (type, event, values, time) and uploads the queue as JSON to
// "/dp" on the server that the config names (a setting that points at this machine): on send(), and on a
// record once the config's force-upload interval has passed. With no token, or when the server answers 401,
// it keeps the records and calls the config's onTokenInvalid().
package com.cloud.us.core

import com.cloud.sdk.utils.CloudHttp
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.Executors

object DPRecorder {

    @Volatile
    private var config: IDPConfig? = null
    private val pending = ArrayList<JSONObject>()
    @Volatile
    private var lastUpload = System.currentTimeMillis()
    private val uploader = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun initialize(config: IDPConfig) {
        this.config = config
    }

    @JvmStatic
    fun record(type: String, event: String, values: MutableMap<String, Any>) {
        val c = config ?: throw IllegalStateException("DPRecorder is not initialised")
        val record = JSONObject().put("type", type).put("event", event).put("time", System.currentTimeMillis())
            .put("values", JSONObject(values as Map<*, *>))
        synchronized(pending) { pending.add(record) }
        if (System.currentTimeMillis() - lastUpload >= c.getForceUploadInterval()) send(false)
    }

    @JvmStatic
    fun send(force: Boolean) {
        uploader.execute { upload() }
    }

    private fun upload() {
        val c = config ?: return
        val batch = synchronized(pending) { ArrayList(pending) }
        if (batch.isEmpty()) return
        val token = c.getToken()
        if (token.isNullOrEmpty()) {
            c.onTokenInvalid()
            return
        }
        val body = JSONObject().put("token", token).put("debug", c.isDebugMode()).put("records", JSONArray(batch))
        try {
            val (code, _) = CloudHttp.post(CloudHttp.url(c.getServerAddress(), "/dp", c.getHttpPort()), body)
            when (code) {
                200 -> {
                    synchronized(pending) { pending.removeAll(batch) }
                    lastUpload = System.currentTimeMillis()
                }
                401 -> c.onTokenInvalid()
            }
        } catch (e: IOException) {
            c.recordCrash("dp upload failed", e)
        }
    }
}

// Stands in for com.cloud.sdk.active of the maker's cloud SDK (daily-active reports), whose server is not part
// of this project. report() posts the token and identity as JSON to "/active" on the server that the delegate
// names (a setting that points at this machine) and hands the listener, on the main thread, code 0 for
// accepted, 1 for an invalid token (HTTP 401) and -1 for any other failure.
package com.cloud.sdk.active

import android.os.Handler
import android.os.Looper
import com.cloud.sdk.utils.CloudHttp
import org.json.JSONObject
import java.io.IOException

interface ActiveInfoDelegate {
    fun getToken(): String?
    fun getIdentifier(): String
    fun getServerAddress(): String
    fun getReferer(): String?
}

interface IActiveResultListener {
    fun onActiveResult(code: Int, message: String?)
}

object ActiveStatistic {

    @JvmStatic
    fun report(info: ActiveInfoDelegate, listener: IActiveResultListener) {
        Thread {
            val body = JSONObject().put("token", info.getToken() ?: "").put("identifier", info.getIdentifier())
                .put("referer", info.getReferer() ?: "").put("time", System.currentTimeMillis())
            val (code, message) = try {
                val (status, answer) = CloudHttp.post(CloudHttp.url(info.getServerAddress(), "/active"), body)
                when (status) {
                    200 -> Pair(0, answer?.optString("message"))
                    401 -> Pair(1, answer?.optString("message"))
                    else -> Pair(-1, "HTTP $status")
                }
            } catch (e: IOException) {
                Pair(-1, e.message)
            }
            Handler(Looper.getMainLooper()).post { listener.onActiveResult(code, message) }
        }.start()
    }
}

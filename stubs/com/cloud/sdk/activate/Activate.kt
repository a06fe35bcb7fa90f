// Stands in for com.cloud.sdk.activate of the maker's cloud SDK (device activation), whose server is not part
// of this project. activate() posts the device's identity, the assist's parameters and the old token, if any,
// as JSON to "/activate" on the server that the assist names (a setting that points at this machine); the
// "token" of the answer becomes the client's token and goes to the listener (null when there is none).
package com.cloud.sdk.activate

import android.content.Context
import com.cloud.sdk.utils.CloudHttp
import com.nip.p.TrustMeta
import org.json.JSONObject
import java.io.IOException

class KVParam {
    var key: String? = null
    var value: String? = null
}

class ActivateResult(val token: String)

interface IActivateListener {
    fun onActivateResult(activateResult: ActivateResult?)
}

abstract class AbsActivateAssist {
    abstract fun isDebugMode(): Boolean
    abstract fun getContext(): Context
    abstract fun getIdentifier(): String
    abstract fun getUUID(): String
    abstract fun getChannelCode(): String
    abstract fun getRecommendChannelCode(): String
    abstract fun getOtherParams(): MutableList<KVParam>
    abstract fun getAID(): String
    abstract fun getSO(): String
    abstract fun getServerAddress(): String
    abstract fun getTrustMeta(): TrustMeta
    abstract fun getAppName(): String
}

class ActivateClient private constructor() {

    @Volatile
    var token: String = ""
    private var assist: AbsActivateAssist? = null
    private var listener: IActivateListener? = null

    fun initialize(assist: AbsActivateAssist, listener: IActivateListener) {
        this.assist = assist
        this.listener = listener
    }

    /** type: 0 for a first activation, 1 for a device that had a token before. Blocks until the server answers. */
    fun activate(context: Context, type: Int) {
        val a = assist ?: return
        val params = JSONObject()
        for (p in a.getOtherParams()) {
            p.key?.let { params.put(it, p.value ?: "") }
        }
        val body = JSONObject().put("identifier", a.getIdentifier()).put("uuid", a.getUUID()).put("aid", a.getAID())
            .put("channel", a.getChannelCode()).put("recommend_channel", a.getRecommendChannelCode())
            .put("so", a.getSO()).put("app", a.getAppName()).put("pkg", context.packageName).put("type", type)
            .put("old_token", token).put("params", params)
        val newToken = try {
            val (code, answer) = CloudHttp.post(CloudHttp.url(a.getServerAddress(), "/activate"), body)
            if (code == 200) answer?.optString("token")?.takeIf { it.isNotEmpty() } else null
        } catch (e: IOException) {
            null
        }
        if (newToken != null) token = newToken
        listener?.onActivateResult(newToken?.let { ActivateResult(it) })
    }

    companion object {
        private val sInstance = ActivateClient()

        @JvmStatic
        fun getInstance(): ActivateClient = sInstance
    }
}

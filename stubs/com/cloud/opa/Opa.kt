// Stands in for com.cloud.opa of the maker's push library (OPA), whose push server is not part of this project.
// Opa keeps the app's platform (context, token, server address: a setting that points at this machine) and
// preference store. Once started and whenever the device is activated, OpaHelper pulls the pushes waiting for
// the device from "/opa/pull" ({"messages":[{meta.., "payload":{..}}]}) and hands each, on the main thread, to
// the receivers registered for its data type. A click on a push (processThirdPartyClickData, with the JSON of a
// pushed message) goes to the notification-click listener; the shows and clicks that the app records are reported
// to "/opa/report"; FCM tokens are bound through "/opa/bind"; the switch settings are kept in the preference store.
package com.cloud.opa

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cloud.basic.log.TLog
import com.cloud.sdk.utils.CloudHttp
import com.nip.e.ActStatus
import com.nip.e.BindType
import com.nip.e.Channel
import com.nip.e.DataType
import com.nip.e.EdStatus
import com.nip.s.LogLevel
import com.nip.s.PushMeta
import com.nip.s.RecommendPushSchema
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.Executors

interface IPlatform {
    fun getContext(): Context
    fun getToken(): String?
    fun getServerAddress(): String
}

interface IPreference {
    fun get(key: String, defValue: String): String?
    fun put(key: String, value: String)
}

class Opa private constructor() {

    @Volatile
    internal var platform: IPlatform? = null
    @Volatile
    internal var preference: IPreference? = null

    fun initPlatform(platform: IPlatform?) {
        this.platform = platform
    }

    fun initPreference(preference: IPreference?) {
        this.preference = preference
    }

    companion object {
        private val sInstance = Opa()

        @Volatile
        internal var started = false

        @JvmStatic
        fun getInstance(): Opa = sInstance

        @JvmStatic
        fun start() {
            started = true
            OpaHelper.pull()
        }
    }
}

object OpaMigrate {
    @Volatile
    var pushBranchSwitch = 0
        private set

    @JvmStatic
    fun onMigratePushBranchSwitch(branchSwitch: Int) {
        pushBranchSwitch = branchSwitch
    }
}

object OpaHelper {

    interface Receiver {
        fun onNewEvent(meta: PushMeta, o: Any)
    }

    interface NotificationClickListener {
        fun onClickNotification(meta: PushMeta, o: Any): ActStatus.Info?
    }

    private const val TAG = "Opa"
    private const val KEY_SWITCHES = "opa_switch_setting"
    private val receivers = HashMap<DataType, Receiver>()
    @Volatile
    private var clickListener: NotificationClickListener? = null
    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun registerTypesAndListener(types: Array<DataType>, receiver: Receiver) {
        synchronized(receivers) { types.forEach { receivers[it] = receiver } }
    }

    @JvmStatic
    fun setNotificationClickListener(listener: NotificationClickListener) {
        clickListener = listener
    }

    @JvmStatic
    fun onActivateSuccess() {
        pull()
    }

    internal fun pull() {
        if (!Opa.started) return
        val platform = Opa.getInstance().platform ?: return
        val token = platform.getToken()
        if (token.isNullOrEmpty()) return
        worker.execute {
            val answer = post(platform, "/opa/pull", JSONObject().put("token", token)) ?: return@execute
            val messages = answer.optJSONArray("messages") ?: return@execute
            for (i in 0 until messages.length()) {
                val message = messages.optJSONObject(i) ?: continue
                val meta = PushMeta.fromJson(message)
                val type = DataType.values().firstOrNull { it.name == meta.dataType } ?: continue
                val receiver = synchronized(receivers) { receivers[type] } ?: continue
                val content = RecommendPushSchema.fromJson(message.optJSONObject("payload") ?: JSONObject())
                main.post { receiver.onNewEvent(meta, content) }
            }
        }
    }

    /** Handles the click on a pushed message given as its JSON (meta and "payload"). */
    @JvmStatic
    fun processThirdPartyClickData(data: String) {
        val message = try {
            JSONObject(data)
        } catch (e: Exception) {
            TLog.log(LogLevel.WARN, TAG, "click data is no push message: $data")
            return
        }
        val meta = PushMeta.fromJson(message)
        val content = RecommendPushSchema.fromJson(message.optJSONObject("payload") ?: JSONObject())
        clickListener?.onClickNotification(meta, content)
    }

    @JvmStatic
    fun recordShow(status: EdStatus, info: EdStatus.Info?, meta: PushMeta) = report(meta, status.content, info?.content)

    @JvmStatic
    fun recordClick(status: ActStatus, info: ActStatus.Info?, meta: PushMeta) = report(meta, status.content, info?.content)

    private fun report(meta: PushMeta, status: String, info: String?) {
        val platform = Opa.getInstance().platform ?: return
        val body = meta.toJson().put("status", status).put("info", info ?: "").put("token", platform.getToken() ?: "")
        worker.execute { post(platform, "/opa/report", body) }
    }

    @JvmStatic
    fun bindToken(channel: Channel, pushToken: String?, userId: String?, type: BindType) {
        val platform = Opa.getInstance().platform ?: return
        if (pushToken.isNullOrEmpty()) return
        val body = JSONObject().put("channel", channel.name).put("push_token", pushToken).put("user_id", userId ?: "")
            .put("bind_type", type.name).put("token", platform.getToken() ?: "")
        worker.execute { post(platform, "/opa/bind", body) }
    }

    @JvmStatic
    fun updateSwitchSetting(switchSetting: Map<String, Int>) {
        val all = HashMap(getCurrentSwitchSetting()).apply { putAll(switchSetting) }
        Opa.getInstance().preference?.put(KEY_SWITCHES, JSONObject(all as Map<*, *>).toString())
    }

    @JvmStatic
    fun getCurrentSwitchSetting(): Map<String, Int> {
        val text = Opa.getInstance().preference?.get(KEY_SWITCHES, "") ?: ""
        if (text.isEmpty()) return emptyMap()
        val json = JSONObject(text)
        return json.keys().asSequence().associateWith { json.optInt(it) }
    }

    private fun post(platform: IPlatform, path: String, body: JSONObject): JSONObject? = try {
        val (code, answer) = CloudHttp.post(CloudHttp.url(platform.getServerAddress(), path), body)
        if (code == 200) answer else null
    } catch (e: IOException) {
        TLog.log(LogLevel.WARN, TAG, "$path: ${e.message}")
        null
    }
}

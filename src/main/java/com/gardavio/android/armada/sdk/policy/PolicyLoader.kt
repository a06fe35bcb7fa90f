/*
 * Fetches the policy configuration from the server and turns it into a map of PolicyStatus per
 * key. requestPolicy runs only when both arguments are present, the network is unmetered, a token
 * exists, and at least three hours have passed since the last accepted policy. It then issues a
 * GET that PolicyCallback handles. An accepted response is parsed by parsePolicies, passed to
 * sPolicyControl, stored raw in settings and stamped with the current time. Every success or
 * failure is also recorded through sDataCollect.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.Context
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpCallback
import com.gardavio.android.armada.http.HttpClient2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gardavio.android.resource.ui.core.CoreHelper
import com.gold.miner.mania.StringFog
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object PolicyLoader {

    fun requestPolicy(context: Context?, settings: IMaterialSettings?) {
        if (context == null || settings == null) {
            return
        }

        if (!DeviceInfoUtils.isUnmeteredNetwork(context)) {
            return
        }

        val token = ArmadaManager.sUtility?.getToken()
        if (token.isNullOrEmpty()) {

            return
        }

        val current = System.currentTimeMillis()
        val update = settings.getPolicyUpdateTime()
        // An update time of 0 means no policy was ever accepted, so the request goes ahead. For
        // example, update 1,000,000 and current 8,200,000 give a gap of 7,200,000 ms, which is
        // under 10,800,000 ms (three hours), so the call returns.
        if (update > 0 && current - update < TimeUnit.HOURS.toMillis(3)) {

            return
        }

        val cmd = CMD.PLC_CONF.url ?: return
        HttpClient2.getInstanceHolder().get<String>(cmd, mutableMapOf(), PolicyCallback(settings))
    }

    class PolicyCallback(
            private val settings: IMaterialSettings
    ) : HttpCallback<String>() {

        /**
         * The update time is written only when a response is accepted, so a rejected or failed
         * fetch does not start a new three-hour wait.
         */
        override fun onSuccess(code: Int, response: String) {
            if (code == 200 && response != null && isResponseOk(response)) {
                val policies = parsePolicies(response)
                ArmadaManager.sPolicyControl?.setPolicies(policies)
                settings.setPolicy(response)
                settings.setPolicyUpdateTime(System.currentTimeMillis())

            }

            // data collect
            val data = mapOf(
                    StringFog.decrypt("") to StringFog.decrypt(""),
                    StringFog.decrypt("") to code,
                    StringFog.decrypt("") to response.orEmpty()
            )
            // This runs for every success callback, whether or not the policy was accepted, and
            // records the HTTP code and the raw body.
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
        }

        override fun onFailure(e: Exception) {

            val data = mapOf(
                    StringFog.decrypt("") to StringFog.decrypt(""),
                    StringFog.decrypt("") to e.message.orEmpty()
            )
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
        }
    }

    fun isResponseOk(response: String): Boolean {
        return try {
            val json = JSONObject(response)
            val code = json.optInt(StringFog.decrypt(""), 0)
            // A body that lacks the code field falls back to 0 and counts as OK, while a body that
            // is not JSON returns false.
            code == 0
        } catch (e: JSONException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns whatever entries were added before a JSONException. An error on one key stops the
     * loop, but entries already put are kept.
     */
    fun parsePolicies(response: String): Map<String, PolicyStatus> {
        val policies = mutableMapOf<String, PolicyStatus>()

        try {
            val json = JSONObject(response)

            val config = json.optString(StringFog.decrypt(""))
            // If the config string is present, the JSON comes from CoreHelper.get, and a null
            // result leaves content null and the map empty. Otherwise the object is read directly,
            // and getJSONObject throws when it is absent.
            val content = if (!config.isNullOrEmpty()) {
                CoreHelper.get(config)?.let { JSONObject(it) }
            } else {
                json.getJSONObject(StringFog.decrypt(""))
            }

            content?.keys()?.forEach {
                // One reserved key is skipped. Every other key must map to a JSON object, or
                // getJSONObject throws.
                if (it != StringFog.decrypt("")) {
                    val obj = content.getJSONObject(it)
                    val status = parsePolicy(obj)

                    policies.put(it, status)

                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return policies
    }

    private fun parsePolicy(json: JSONObject): PolicyStatus {
        val status = PolicyStatus()

        status.bytes = json.optLong(StringFog.decrypt(""), 0)
        status.level = json.optInt(StringFog.decrypt(""), 0)
        status.timestamp = json.optLong(StringFog.decrypt(""), 0)
        status.count = json.optInt(StringFog.decrypt(""), 0)
        // optInt without a default gives 0 when the field is missing or not numeric, the same as
        // the fields above.
        status.limit = json.optInt(StringFog.decrypt(""))

        json.optJSONArray(StringFog.decrypt(""))?.let {

            // An empty array gives the range 0..-1, which runs no iterations.
            0.rangeTo(it.length() - 1).forEach { index ->
                try {
                    val slot = it.getString(index)
                    // Only entries that split into exactly two parts become slots. For example,
                    // parts ["3","1700"] give hits=3 and time=1700. A non-numeric part throws
                    // NumberFormatException, which is caught here, so only that slot is dropped.
                    val prop = slot.split(StringFog.decrypt(""))
                    if (prop.size == 2) {
                        val sl = PolicyStatus.Slot().apply {
                            hits = prop[0].toInt()
                            time = prop[1].toLong()
                        }
                        status.slots.add(sl)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return status
    }
}

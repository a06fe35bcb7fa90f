// Stands in for com.cloud.sdk.abtest.ABTestClient of the maker's cloud SDK (A/B tests), whose server is not
// part of this project. Diversions wait until a token and the server address (a setting that points at this
// machine) are known, then go as JSON to "/abtest/diversion"; the server answers the experiments that the
// device falls in, {"experiments":[{"mark":..,"params":{..}}]}, which are kept in SharedPreferences and answer
// getParamValue, belongsToExperiment and experimentMark.
package com.cloud.sdk.abtest

import android.content.Context
import android.content.SharedPreferences
import com.cloud.sdk.utils.CloudHttp
import com.nip.p.TrustMeta
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.Executors

class ABTestClient private constructor() {

    private var prefs: SharedPreferences? = null
    private var pkg: String? = null
    private var identifier: String = ""
    private var token: String? = null
    private var server: String? = null
    private val waiting = ArrayList<String>()
    private val worker = Executors.newSingleThreadExecutor()

    val experimentMark: String
        get() = marks().joinToString(",")

    fun initialize(context: Context, pkg: String?, identifier: String, trustMeta: TrustMeta?, autoTriggerDivs: ArrayList<String>) {
        prefs = context.applicationContext.getSharedPreferences("cloud_abtest", Context.MODE_PRIVATE)
        this.pkg = pkg
        this.identifier = identifier
        triggerDiversion(autoTriggerDivs)
    }

    fun triggerTokenUpdate(token: String?, server: String) {
        val divisions = synchronized(this) {
            this.token = token
            this.server = server
            ArrayList(waiting).also { waiting.clear() }
        }
        if (divisions.isNotEmpty()) triggerDiversion(divisions)
    }

    fun triggerDiversion(divisions: ArrayList<String>) {
        val (t, s) = synchronized(this) {
            if (token.isNullOrEmpty() || server == null) {
                waiting.addAll(divisions)
                return
            }
            Pair(token!!, server!!)
        }
        worker.execute { divert(t, s, divisions) }
    }

    private fun divert(token: String, server: String, divisions: List<String>) {
        val body = JSONObject().put("token", token).put("identifier", identifier).put("pkg", pkg ?: "")
            .put("divisions", JSONArray(divisions))
        val answer = try {
            val (code, json) = CloudHttp.post(CloudHttp.url(server, "/abtest/diversion"), body)
            if (code == 200) json else null
        } catch (e: IOException) {
            null
        } ?: return
        val experiments = answer.optJSONArray("experiments") ?: return
        val editor = prefs?.edit() ?: return
        val marks = marks().toMutableSet()
        for (i in 0 until experiments.length()) {
            val experiment = experiments.optJSONObject(i) ?: continue
            experiment.optString("mark").takeIf { it.isNotEmpty() }?.let { marks.add(it) }
            val params = experiment.optJSONObject("params") ?: continue
            for (key in params.keys()) editor.putString(PARAM + key, params.optString(key))
        }
        editor.putStringSet(MARKS, marks).apply()
    }

    private fun marks(): Set<String> = prefs?.getStringSet(MARKS, null) ?: emptySet()

    fun getParamValue(key: String, defValue: String): String = prefs?.getString(PARAM + key, null) ?: defValue

    fun belongsToExperiment(mark: String): Boolean = marks().contains(mark)

    companion object {
        private const val PARAM = "param."
        private const val MARKS = "marks"
        private val sInstance = ABTestClient()

        @Volatile
        private var debug = false

        @JvmStatic
        fun setDebugMode(debug: Boolean) {
            this.debug = debug
        }

        @JvmStatic
        fun getInstance(): ABTestClient = sInstance
    }
}

/*
 * Fetches a remote material configuration for one ad type and acts on the result. loadParams
 * starts an AsyncTask that builds the query off the main thread from device info, stored settings
 * and the controller's ad spec. The HTTP GET is then issued through requestConfig. A good response
 * goes to the controller, newer version timestamps are saved into the shared settings, and a
 * switch list is parsed and applied on the main looper. Every outcome, success or failure, is
 * reported with its timing and codes through the shared data collector, on the internal or regular
 * channel chosen by the ad spec.
 */
package com.gardavio.android.armada.sdk

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.http.AdConfig2
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpCallback
import com.gardavio.android.armada.http.HttpClient2
import com.gardavio.android.armada.sdk.config.FunctionConfigFetcher
import com.gardavio.android.armada.sdk.policy.PolicyLoader
import com.gardavio.android.armada.sdk.switches.SwitchConfigManager
import com.gardavio.android.armada.utility.ArmadaConfigStore
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gardavio.android.resource.ui.core.CoreHelper
import com.gold.miner.mania.StringFog
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.util.Random
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no config itself: results and errors go to statusHolder, which also supplies the ad type,
 * config version and loader type names that shape each request.
 */
internal class MaterialConfigLoader(
    var statusHolder: MaterialController,
    var cacheHolder: FunctionConfigFetcher?,
) {

    /**
     * Both fields are set by buildParams on the worker thread and are read later only by the
     * sampled raw-response report. operatorPrefix stays null until a SIM operator string of at
     * least five characters is seen.
     */
    private var operatorPrefix: String? = null
    private var countryCode: String? = null

    /**
     * Read from the shared manager on every access, so it can be null; each caller copies it into
     * a local before use.
     */
    val settings: IMaterialSettings?
        get() = ArmadaManager.sSettings

    /**
     * The request is built in the background and sent from onPostExecute. Calling requestConfig
     * directly skips buildParams and its updates to countryCode and operatorPrefix.
     */
    fun loadParams() {
        ConfigParamsTask().execute()
    }


    /**
     * Requests the policy first, then the config. Outcomes map to statusHolder as follows: a
     * missing URL gives onLoadError(0), a transport failure 8004, a nonzero server code that code,
     * bad JSON 8002, and an HTTP status other than 200 or 304 that status. A 304 calls retryLoad,
     * and a 200 with a null body falls into the status branch as onLoadError(200).
     */
    fun requestConfig(params: HashMap<String, Any>) {
        PolicyLoader.requestPolicy(ArmadaManager.sHostContext, settings)

        // Elapsed time in each report is measured from here, so it covers the network round trip
        // and the parsing.
        val startTimeStamp = System.currentTimeMillis()
        // Zero defaults carried by the failure reports; the success path declares its own values
        // read from the response, and those shadow these.
        val requestServerTimeStamp = 0L
        val newMaterialTimestamp = 0L
        val newConfigTimeStamp = 0L
        val appConfigTimeStamp = 0L
        params[StringFog.decrypt("")] = true
        val url = CMD.GG_CONF.getUrl()
        if (url == null) {
            reportResult(
                false,
                0,
                0,
                startTimeStamp,
                requestServerTimeStamp,
                newMaterialTimestamp,
                newConfigTimeStamp,
                appConfigTimeStamp,
                0
            )
            statusHolder.onLoadError(0)
            return
        }
        HttpClient2.getInstanceHolder().get<String>(url, params, object : HttpCallback<String?>() {
            override fun onFailure(e: Exception) {
                statusHolder.onLoadError(8004)
                e.printStackTrace()
                reportResult(
                    false,
                    0,
                    0,
                    startTimeStamp,
                    requestServerTimeStamp,
                    newMaterialTimestamp,
                    newConfigTimeStamp,
                    appConfigTimeStamp,
                    0
                )
            }

            override fun onSuccess(code: Int, body: String?) {
                // Only a 200 with a body is parsed; every other code, including 200 with a null
                // body, goes to the branches below.
                if (code == 200 && body != null) {
                    try {
                        val json = JSONObject(body)
                        val retCode = json.optInt(StringFog.decrypt(""), 0)
                        // A nonzero code in the body means the server refused the request even
                        // though HTTP succeeded; the controller's config is left unchanged.
                        if (retCode != 0) {
                            statusHolder.onLoadError(retCode)
                            reportResult(
                                false,
                                retCode,
                                code,
                                startTimeStamp,
                                requestServerTimeStamp,
                                newMaterialTimestamp,
                                newConfigTimeStamp,
                                appConfigTimeStamp,
                                0
                            )
                            return
                        }
                        // The controller receives the whole raw body, while the timestamps below
                        // are read separately from the same JSON.
                        statusHolder.updateConfig(body)
                        val requestServerTimeStamp =
                            json.optLong(StringFog.decrypt(""), 0)
                        val type = statusHolder.getAdSpec().getAdType()
                        val newMaterialTimestamp = json.optLong(StringFog.decrypt(""), 0)
                        val newConfigTimeStamp = json.optLong(StringFog.decrypt(""), 0)
                        val appConfigTimeStamp = json.optLong(StringFog.decrypt(""), 0)
                        val settings = settings
                        settings?.let {
                            // A stored timestamp only moves forward: with 1000 stored, a response
                            // of 1200 saves 1200 and the server time, while 900 or 0 leaves both
                            // untouched.
                            if (newMaterialTimestamp > 0 && newMaterialTimestamp > it.getMaterialConfigVersionTimestamp(
                                    type
                                )
                            ) {
                                it.setMaterialConfigVersionTimestamp(type, newMaterialTimestamp)
                                it.setMaterialConfigUpdateServerTimestamp(
                                    type,
                                    requestServerTimeStamp
                                )
                            }
                            // Same forward-only rule for the config timestamp. Either update also
                            // overwrites this type's update-server timestamp with the server time
                            // from this response.
                            if (newConfigTimeStamp > 0 && newConfigTimeStamp > it.getMaterialConfigConfigTimestamp(
                                    type
                                )
                            ) {
                                it.setMaterialConfigConfigTimestamp(type, newConfigTimeStamp)
                                it.setMaterialConfigUpdateServerTimestamp(
                                    type,
                                    requestServerTimeStamp
                                )
                            }
                        }
                        // Reports the stored material version after the updates above. It equals
                        // the response value when that value was newer, and otherwise the older
                        // stored value.
                        reportResult(
                            true,
                            retCode,
                            code,
                            startTimeStamp,
                            requestServerTimeStamp,
                            settings?.getMaterialConfigVersionTimestamp(type) ?: 0,
                            newMaterialTimestamp,
                            newConfigTimeStamp,
                            appConfigTimeStamp
                        )
                        // Runs after the success report; its own errors are caught inside it and
                        // do not change the reported result.
                        applySwitches(body)
                        // Report the raw response for about one request in a hundred
                        if (Random().nextInt(100) == 0) {
                            // The sample carries the raw body plus the country code and operator
                            // prefix captured by the last buildParams run, each added only when
                            // non-empty.
                            val data = HashMap<String, Any?>()
                            data[StringFog.decrypt("")] = statusHolder.getAdSpec().getAdType()
                            data[StringFog.decrypt("")] = StringFog.decrypt("")
                            if (!TextUtils.isEmpty(operatorPrefix)) {
                                data[StringFog.decrypt("")] = operatorPrefix!!
                            }
                            if (!TextUtils.isEmpty(countryCode)) {
                                data[StringFog.decrypt("")] = countryCode!!
                            }
                            data[StringFog.decrypt("")] = body
                            if (statusHolder.getAdSpec().isInternal()) {
                                ArmadaManager.sDataCollect?.let {
                                    it.recordInternalData(
                                        StringFog.decrypt(""),
                                        data
                                    )
                                }
                            } else {
                                ArmadaManager.sDataCollect?.let {
                                    it.recordData(
                                        StringFog.decrypt(""),
                                        data
                                    )
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        // Invalid JSON lands here. The reports in this handler and the next use
                        // the zero defaults declared before the request, not any values read
                        // before the failure.
                        statusHolder.onLoadError(8002)
                        reportResult(
                            false,
                            0,
                            code,
                            startTimeStamp,
                            requestServerTimeStamp,
                            newMaterialTimestamp,
                            newConfigTimeStamp,
                            appConfigTimeStamp,
                            0
                        )
                    } catch (e: NullPointerException) {
                        statusHolder.onLoadError(8004)
                        reportResult(
                            false,
                            0,
                            code,
                            startTimeStamp,
                            requestServerTimeStamp,
                            newMaterialTimestamp,
                            newConfigTimeStamp,
                            appConfigTimeStamp,
                            0
                        )
                    }

                } else if (code != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // Any status other than 304 that lacks a usable body is passed straight to the
                    // controller as the error code.
                    statusHolder.onLoadError(code)
                    reportResult(
                        false,
                        0,
                        code,
                        startTimeStamp,
                        requestServerTimeStamp,
                        newMaterialTimestamp,
                        newConfigTimeStamp,
                        appConfigTimeStamp,
                        0
                    )
                } else {
                    // A 304 counts as success: nothing is parsed, and the controller is asked to
                    // load again.
                    statusHolder.retryLoad()
                    reportResult(
                        true,
                        0,
                        code,
                        startTimeStamp,
                        requestServerTimeStamp,
                        newMaterialTimestamp,
                        newConfigTimeStamp,
                        appConfigTimeStamp,
                        0
                    )
                }
            }
        })
    }

    /**
     * Builds one flat map per call and hands it to the data collector; nothing is sent when that
     * collector is null. Version codes are added only when settings exist and supply them.
     */
    private fun reportResult(
        success: Boolean,
        retCode: Int,
        httpCode: Int,
        requestLocalTimestamp: Long,
        requestServerTimestamp: Long,
        materialVersionTimeStamp: Long,
        newMaterialTimestamp: Long,
        newConfigTimeStamp: Long,
        appConfigTimestamp: Long
    ) {
        val data = HashMap<String, Any?>()
        data[StringFog.decrypt("")] = requestServerTimestamp
        data[StringFog.decrypt("")] = materialVersionTimeStamp
        data[StringFog.decrypt("")] = newMaterialTimestamp
        data[StringFog.decrypt("")] = newConfigTimeStamp
        data[StringFog.decrypt("")] = appConfigTimestamp
        val settings = settings
        val lastClientVer = settings?.lastVersionCode
        if (lastClientVer != null) {
            data[StringFog.decrypt("")] = lastClientVer
        }
        val clientVersion = settings?.currentVersionCode
        if (clientVersion != null) {
            data[StringFog.decrypt("")] = clientVersion
        }
        data[StringFog.decrypt("")] = statusHolder.getAdSpec().getAdType()
        data[StringFog.decrypt("")] = StringFog.decrypt("")
        data[StringFog.decrypt("")] = success
        data[StringFog.decrypt("")] = httpCode
        data[StringFog.decrypt("")] = retCode
        // Milliseconds since the request began; for example, a start at 5000 and a report at 5750
        // gives 750.
        data[StringFog.decrypt("")] = System.currentTimeMillis() - requestLocalTimestamp
        if (statusHolder.getAdSpec().isInternal()) {
            ArmadaManager.sDataCollect?.let {
                it.recordInternalData(
                    StringFog.decrypt(""),
                    data
                )
            }
        } else {
            ArmadaManager.sDataCollect?.let {
                it.recordData(
                    StringFog.decrypt(""),
                    data
                )
            }
        }
    }

    val usesLocalConfig: Boolean
        get() = ArmadaConfigStore.skipUpdating

    /**
     * Returns 0 when settings are null, the stored config for the id is empty, or the JSON cannot
     * be parsed. It also returns 0 when the key is absent, because getInt throws JSONException
     * then. Callers therefore cannot tell a missing config from a stored 0.
     */
    fun getFunctionInt(functionId: Int): Int {
        val settings = settings
        var config: String? = null
        if (settings != null) {
            config = settings.getFunctionConfig(functionId)
        }
        if (!TextUtils.isEmpty(config)) {
            try {
                val json = JSONObject(config!!)
                return json.getInt(StringFog.decrypt(""))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
        return 0
    }


    /**
     * Switches come either from a plain array in the body or, when a flag is set, from a string
     * decoded by CoreHelper.get and parsed as an object holding the array. Any exception,
     * including one from decoding, is printed and ignored, so switch state stays as it was.
     */
    private fun applySwitches(body: String) {
        if (TextUtils.isEmpty(body)) {
            return
        }
        try {
            val root = JSONObject(body)
            var switches: JSONArray? = null
            if (root.optBoolean(StringFog.decrypt(""), false)) {
                val encCodes = root.optString(StringFog.decrypt(""))
                if (!TextUtils.isEmpty(encCodes)) {
                    val decoded = CoreHelper.get(encCodes)
                    switches = JSONObject(decoded).optJSONArray(StringFog.decrypt(""))
                }
            } else {
                switches = root.optJSONArray(StringFog.decrypt(""))
            }
            val switchOnIds = ArrayList<Int>()
            val switchOffIds = ArrayList<Int>()
            // Fills the two id lists; a null array, when none was found, is passed through as is.
            SwitchConfigManager.applySwitchArray(switches, null, switchOnIds, switchOffIds)
            // Posting is skipped when no id changed or no host context is set. When it happens,
            // the callbacks run on the main thread.
            if ((switchOnIds.size > 0 || switchOffIds.size > 0) && ArmadaManager.sHostContext != null) {
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post(SwitchUpdateTask(switchOnIds, switchOffIds))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * doInBackground runs buildParams on a worker thread, and onPostExecute hands the finished map
     * to requestConfig.
     */
    private inner class ConfigParamsTask :
        AsyncTask<Any, Void, HashMap<String, Any>>() {

        override fun doInBackground(vararg params: Any?): HashMap<String, Any>? {
            return buildParams(*params)
        }

        override fun onPostExecute(params: HashMap<String, Any>) {
            sendRequest(params)
        }

        /**
         * Runs on the worker thread and reads settings, device info and controller state. The time
         * zone entry uses integer division on the raw offset, so 19800000 ms yields 5, and
         * rawOffset leaves out daylight saving.
         */
        protected fun buildParams(vararg params: Any?): HashMap<String, Any> {
            val adType = statusHolder.getAdSpec().getAdType()
            val requestParams = HashMap<String, Any>()
            requestParams[StringFog.decrypt("")] = adType
            // countryCode is always overwritten here, even with an empty value, and is reused by
            // the sampled report in requestConfig.
            val country = DeviceInfoUtils.getCountryCode(ArmadaManager.sHostContext)
            if (!TextUtils.isEmpty(country)) {
                requestParams[StringFog.decrypt("")] = country
            }
            countryCode = country

            val simOperator = DeviceInfoUtils.getSimOperator(ArmadaManager.sHostContext)
            // Requires at least five characters but keeps only the first three, so "31026" yields
            // "310". A shorter value leaves operatorPrefix at whatever an earlier run stored.
            if (!TextUtils.isEmpty(simOperator) && simOperator.length >= 5) {
                operatorPrefix = simOperator.substring(0, 3)
                requestParams[StringFog.decrypt("")] = operatorPrefix!!
            }

            val settings = settings
            var adConfig: AdConfig2? = null
            val configStr = settings?.getMaterialConfig(adType)
            if (!TextUtils.isEmpty(configStr)) {
                try {
                    // A stored config that Gson cannot map is printed and ignored, and the request
                    // proceeds as if no cached config existed.
                    adConfig = Gson().fromJson(configStr, AdConfig2::class.java)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

            }
            // Passes the ad type as the function id, so the version comes from the function config
            // stored under that type.
            val configVersion = getFunctionInt(statusHolder.getAdSpec().getAdType())
            val configCache = adConfig?.transBack
            // The cached value is sent only when no version is set or the controller's version
            // matches. With version 3 and the controller at 3 it is sent; with the controller at 2
            // it is dropped, while version 3 is still sent below.
            if (configCache != null && (configVersion == 0 || statusHolder.getConfigVersion() == configVersion)) {
                requestParams[StringFog.decrypt("")] = configCache
            }
            if (configVersion > 0) {
                requestParams[StringFog.decrypt("")] = configVersion
            }
            val adTypeName = statusHolder.getLoaderTypeNames()
            requestParams[StringFog.decrypt("")] = adTypeName
            DeviceInfoUtils.fillReportParams(ArmadaManager.sHostContext, requestParams)
            ArmadaManager.sHostContext?.let {
                requestParams[StringFog.decrypt("")] =
                    DeviceInfoUtils.getNetworkTypeName(it)
            }
            // Time zone offset in whole hours
            requestParams[StringFog.decrypt("")] =
                TimeZone.getDefault().rawOffset / 3600000
            ArmadaManager.sUtility?.let {
                requestParams[StringFog.decrypt("")] =
                    it.getVersionCode()
                requestParams[StringFog.decrypt("")] =
                    it.getFluytVersionCode()
            }
            requestParams[StringFog.decrypt("")] = ""
            return requestParams
        }

        protected fun sendRequest(params: HashMap<String, Any>) {
            requestConfig(params)
        }
    }

    /**
     * Calls the manager for every id, the on-list before the off-list, so an id present in both
     * lists ends up switched on and then off.
     */
    private class SwitchUpdateTask(
        private val switchOnIds: ArrayList<Int>,
        private val switchOffIds: ArrayList<Int>
    ) : Runnable {
        override fun run() {
            for (id in switchOnIds) {
                ArmadaManager.getInstance().onSwitchOn(id)
            }
            for (id in switchOffIds) {
                ArmadaManager.getInstance().onSwitchOff(id)
            }
        }
    }
}

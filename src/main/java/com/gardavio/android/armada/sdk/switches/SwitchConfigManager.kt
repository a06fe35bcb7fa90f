/*
 * Fetches remote on/off switch states for the ids that ArmadaManager reports, stores them in
 * sSettings, tells ArmadaManager about each switch that changed, and records a statistics event
 * for each attempt that has ids to send. Every request runs as a SwitchConfigTask on one shared
 * single-thread executor, so requests never overlap and run in the order they were queued. In
 * doInBackground a task may wait, builds the query, sends it, parses the reply and updates
 * settings. onPostExecute then raises the on/off callbacks from the id lists filled during that
 * work. Failure counts, error codes and server timestamps are kept in settings between tasks.
 */
package com.gardavio.android.armada.sdk.switches

import android.os.AsyncTask
import android.text.TextUtils
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.Clock
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gardavio.android.resource.ui.core.CoreHelper
import com.gold.miner.mania.StringFog
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import java.util.concurrent.Executors

object SwitchConfigManager {
    /**
     * One worker thread: a second request waits until the first has finished, including its random
     * delay.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val policy: SwitchRequestPolicy by lazy { SwitchRequestPolicy() }
    /**
     * Default handler queues a task with the given force flag on the shared executor; callers may
     * replace it through the setter.
     */
    var listener: SwitchConfigListener = object : SwitchConfigListener {
        override fun requestConfig(force: Boolean) {
            SwitchConfigManager.SwitchConfigTask().executeOnExecutor(executor, force)
        }
    }
        set(value) {
            field = value
        }

    /**
     * Replaces any custom listener with one that queues a task the same way as the initial
     * default.
     */
    fun resetListener() {
        listener = DefaultSwitchConfigListener()
    }

    /**
     * Gated by the policy and not forced, so the task applies the random delay and sends the
     * stored trans-back value.
     */
    fun requestIfEnabled() {
        if (policy.shouldRequest()) {
            if (ArmadaManager.sDebugMode) {
                AppLog.logWarn(StringFog.decrypt(""))
            }
            SwitchConfigManager.SwitchConfigTask().executeOnExecutor(executor, false)
        }
    }

    /**
     * Skips the policy check; the task runs without delay and without the trans-back value.
     */
    fun forceRequest() {
        SwitchConfigManager.SwitchConfigTask().executeOnExecutor(executor, true)
    }

    /**
     * Gated like requestIfEnabled, but the task is forced, so it starts at once.
     */
    fun forceRequestIfEnabled() {
        if (policy.shouldRequest()) {
            if (ArmadaManager.sDebugMode) {
                AppLog.logWarn(StringFog.decrypt(""))
            }
            SwitchConfigManager.SwitchConfigTask().executeOnExecutor(executor, true)
        }
    }

    private class DefaultSwitchConfigListener : SwitchConfigListener {
        override fun requestConfig(force: Boolean) {
            val task = SwitchConfigManager.SwitchConfigTask()
            task.executeOnExecutor(executor, force)
        }
    }

    /**
     * One instance per request; AsyncTask instances cannot be executed twice, so each caller
     * builds a new one.
     */
    class SwitchConfigTask : AsyncTask<Boolean, Void, String>() {
        /**
         * Filled on the worker thread by applySwitchArray with ids whose stored state changed,
         * then read in onPostExecute after the background work completes.
         */
        private val onSwitchIds = ArrayList<Int>()
        private val offSwitchIds = ArrayList<Int>()

        companion object {
            // Upper bound, in seconds, of the random delay before a non-forced request
            private var timeoutSeconds = 300
        }

        /**
         * Runs before the task is queued, so the stored last-request time is set before any random
         * delay.
         */
        override fun onPreExecute() {
            ArmadaManager.sSettings?.setSwitchConfigLastRequestTime(Clock.now())
        }

        override fun doInBackground(vararg params: Boolean?): String? {
            return doRequest(*params)
        }

        override fun onPostExecute(result: String?) {
            applySwitchChanges(result)
        }

        /**
         * A null flag does nothing; true sends at once; false waits first. Example: outside debug
         * mode nextInt(300) returning 42 gives a 42000 ms sleep, while in debug mode nextInt(1) is
         * always 0, so there is no wait.
         */
        protected fun doRequest(vararg params: Boolean?): String? {
            val force = params[0]
            if (force != null) {
                if (!force) {
                    val bound = if (ArmadaManager.sDebugMode) 1 else timeoutSeconds
                    val randomInMills = Random().nextInt(bound) * 1000L
                    try {
                        Thread.sleep(randomInMills)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                // Returns after the request is handled; the String result is always null, and
                // onPostExecute reads the id lists instead.
                performRequest(force)
            }
            return null
        }

        private fun performRequest(force: Boolean) {
            val armada = ArmadaManager.getInstance()
            val switchIds = armada.getSwitchIds()
            // With no ids there is nothing to ask for, so no request is sent and no statistics
            // event is recorded.
            if (switchIds.isEmpty()) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.logError(StringFog.decrypt(""))
                }
                return
            }
            val settings = ArmadaManager.sSettings
            val params = HashMap<String, Any?>()
            // The saved trans-back value is only echoed on non-forced requests.
            if (!force) {
                val switchId = settings?.getSwitchTransBack()
                if (!TextUtils.isEmpty(switchId)) {
                    params[StringFog.decrypt("")] = switchId
                }
            }
            params[StringFog.decrypt("")] = switchIds
            val countryCode = DeviceInfoUtils.getCountryCode(ArmadaManager.sHostContext)
            if (!TextUtils.isEmpty(countryCode)) {
                params[StringFog.decrypt("")] = countryCode
            }
            params[StringFog.decrypt("")] = ArmadaManager.sDebugMode
            val localeCode = DeviceInfoUtils.getLocaleCode(ArmadaManager.sHostContext)
            if (!TextUtils.isEmpty(localeCode)) {
                params[StringFog.decrypt("")] = localeCode
            }
            val simCode = DeviceInfoUtils.getSimOperator(ArmadaManager.sHostContext)
            // Only the first three characters are sent, for example "310260" becomes "310"; values
            // shorter than five characters are left out.
            if (!TextUtils.isEmpty(simCode) && simCode.length >= 5) {
                params[StringFog.decrypt("")] = simCode.substring(0, 3)
            }
            val utility = ArmadaManager.sUtility
            if (null != utility) {
                params[StringFog.decrypt("")] = utility.versionCode
                params[StringFog.decrypt("")] = utility.fluytVersionCode
            }
            params[StringFog.decrypt("")] = true
            // The cast is needed by fillReportParams; every value added above is either non-null
            // or checked first.
            DeviceInfoUtils.fillReportParams(ArmadaManager.sHostContext, params as MutableMap<String, Any>)
            val startMills = System.currentTimeMillis()
            val resp = postRequest(params)
            val timeCostMills = System.currentTimeMillis() - startMills
            var respJson: String
            var statusCode = 0
            var serverCode = 0
            var timeUpdate: Long = 0
            var timeSwitch: Long = 0
            var timeConfig: Long = 0
            var requestTimes: Long = 0
            // A null response means postRequest found no URL or threw; that path stores error code
            // 8004.
            if (null != resp) {
                try {
                    val body = resp.body()
                    respJson = body?.string() ?: ""
                    statusCode = resp.code()
                    var respValue = JSONObject()
                    // An empty body leaves respValue as an empty object, so every field read later
                    // gets its default.
                    if (!TextUtils.isEmpty(respJson)) {
                        respValue = JSONObject(respJson)
                        serverCode = respValue.optInt(StringFog.decrypt(""), 0)
                        timeUpdate = respValue.optLong(StringFog.decrypt(""), 0)
                        timeSwitch = respValue.optLong(StringFog.decrypt(""), 0)
                        timeConfig = respValue.optLong(StringFog.decrypt(""), 0)
                        requestTimes = respValue.optLong(StringFog.decrypt(""), 0)
                    }
                    // Success needs both HTTP 200 and a zero server code; a 200 with a non-zero
                    // server code falls to the error branch.
                    if (statusCode == 200 && serverCode == 0) {
                        if (ArmadaManager.sDebugMode) {
                            AppLog.logWarn(StringFog.decrypt("") + respJson)
                        }
                        val isCompress = respValue.optBoolean(StringFog.decrypt(""), false)
                        var jsonArray: JSONArray? = null
                        // Compressed replies carry a string that CoreHelper.get turns back into
                        // JSON text holding the switch array.
                        if (!isCompress) {
                            jsonArray = respValue.optJSONArray(StringFog.decrypt(""))
                        } else {
                            val compressData = respValue.optString(StringFog.decrypt(""))
                            if (!TextUtils.isEmpty(compressData)) {
                                val data = JSONObject(CoreHelper.get(compressData))
                                jsonArray = data.optJSONArray(StringFog.decrypt(""))
                            }
                        }
                        val receivedIds = ArrayList<Int>()
                        SwitchConfigManager.applySwitchArray(jsonArray, receivedIds, onSwitchIds, offSwitchIds)
                        // After this, switchIds holds only the requested ids the reply did not
                        // mention; each of those is stored as state 1. If the array is missing,
                        // that covers every requested id.
                        switchIds.removeAll(receivedIds)
                        for (id in switchIds) {
                            ArmadaManager.sSettings?.setSwitch(id, 1)
                        }
                        // When present, this value is both parsed for the referrer and stored
                        // whole for the next non-forced request.
                        val switchId = respValue.optString(StringFog.decrypt(""))
                        if (!TextUtils.isEmpty(switchId)) {
                            saveReferrer(switchId)
                            ArmadaManager.sSettings?.setSwitchTransBack(switchId)
                        }
                        // Success records the update time and resets the failure counter to 0.
                        updateConfigTimestamps()
                        val errorCode = DeviceInfoUtils.parseNestedInt(respJson)
                        if (0 != errorCode) {
                            ArmadaManager.sSettings?.setSwitchConfigErrorCode(errorCode)
                        } else {
                            ArmadaManager.sSettings?.setSwitchConfigErrorCode(0)
                        }
                    } else if (statusCode == 304) {
                        updateConfigTimestamps()
                        if (ArmadaManager.sDebugMode) {
                            AppLog.logError(StringFog.decrypt(""))
                        }
                    } else {
                        if (ArmadaManager.sDebugMode) {
                            AppLog.logError(StringFog.decrypt("") + statusCode)
                        }
                        // Prefers the server code. Example: HTTP 500 with code 0 stores 500, while
                        // HTTP 200 with code 17 stores 17.
                        ArmadaManager.sSettings?.setSwitchConfigErrorCode(if (0 == serverCode) statusCode else serverCode)
                    }
                } catch (e: Exception) {
                    if (ArmadaManager.sDebugMode) {
                        AppLog.logError(StringFog.decrypt("") + e.message)
                    }
                    ArmadaManager.sSettings?.setSwitchConfigErrorCode(8002)
                    // Also forces the statistics below onto the failure path, even when the status
                    // was 200.
                    serverCode = 8002
                }

            } else {
                if (ArmadaManager.sDebugMode) {
                    AppLog.logError(StringFog.decrypt(""))
                }
                ArmadaManager.sSettings?.setSwitchConfigErrorCode(8004)
            }
            val statisticParams = HashMap<String, Any?>()
            // The stored version and config timestamps only move forward, and the server update
            // time is saved only alongside a newer one. Example: stored 100 and received 90 leaves
            // all three unchanged.
            if (statusCode == 200 && serverCode == 0) {
                if (null != settings) {
                    if (timeSwitch > 0) {
                        val settingsTimeSwitch = settings.getSwitchConfigVersionTimestamp()
                        if (timeSwitch > settingsTimeSwitch) {
                            settings.setSwitchConfigVersionTimestamp(timeSwitch)
                            settings.setSwitchConfigUpdateServerTimestamp(timeUpdate)
                        }
                    }
                    if (timeConfig > 0) {
                        val settingsTimeConfig = settings.getSwitchConfigConfigTimestamp()
                        if (timeConfig > settingsTimeConfig) {
                            settings.setSwitchConfigConfigTimestamp(timeConfig)
                            settings.setSwitchConfigUpdateServerTimestamp(timeUpdate)
                        }
                    }
                }
                statisticParams[StringFog.decrypt("")] = true
            } else if (statusCode == 304) {
                statisticParams[StringFog.decrypt("")] = true
            } else {
                statisticParams[StringFog.decrypt("")] = false
                // Only real failures raise the counter, so it counts failures since the last
                // success or 304.
                incrementRequestTimes()
            }

            // On/off lists list only changes made during this request.
            statisticParams[StringFog.decrypt("")] = joinIds(onSwitchIds)
            statisticParams[StringFog.decrypt("")] = joinIds(offSwitchIds)
            statisticParams[StringFog.decrypt("")] = timeUpdate
            if (null != settings) {
                statisticParams[StringFog.decrypt("")] = settings.switchConfigUpdateServerTimestamp
            }
            statisticParams[StringFog.decrypt("")] = timeSwitch
            statisticParams[StringFog.decrypt("")] = timeConfig
            statisticParams[StringFog.decrypt("")] = requestTimes
            val lastVersionCode = settings?.lastVersionCode
            if (null != lastVersionCode) {
                statisticParams[StringFog.decrypt("")] = lastVersionCode
            }
            val currentVersionCode = settings?.currentVersionCode
            if (null != currentVersionCode) {
                statisticParams[StringFog.decrypt("")] = currentVersionCode
            }
            // Here switchIds is the list of unmentioned ids only on the success path; on other
            // paths it still holds every requested id.
            statisticParams[StringFog.decrypt("")] = joinIds(switchIds)
            statisticParams[StringFog.decrypt("")] = StringFog.decrypt("")
            statisticParams[StringFog.decrypt("")] = statusCode
            statisticParams[StringFog.decrypt("")] = serverCode
            statisticParams[StringFog.decrypt("")] = timeCostMills
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), statisticParams)
        }

        /**
         * Runs on the UI thread after doInBackground, so the callbacks fire on the main thread in
         * order: all turn-ons, then all turn-offs.
         */
        protected fun applySwitchChanges(result: String?) {
            for (id in onSwitchIds) {
                ArmadaManager.getInstance().onSwitchOn(id)
            }
            for (id in offSwitchIds) {
                ArmadaManager.getInstance().onSwitchOff(id)
            }
        }

        /**
         * Sends the params with a GET request; a missing URL or any thrown exception yields null,
         * which the caller treats as no response.
         */
        fun postRequest(params: Map<String, Any?>): Response? {
            try {
                val url = CMD.SW_CONF.url
                if (null != url) {
                    return HttpClient2.getInstanceHolder().executeGet(url, params)
                }
            } catch (e: Exception) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.logError(StringFog.decrypt("") + e.javaClass.name)
                }
            }

            return null
        }

        /**
         * If the value is not valid JSON or lacks the field, newSwitchId stays null; null is still
         * stored and passed to the callback along with the previous value.
         */
        private fun saveReferrer(switchId: String) {
            var oldSwitchId: String? = null
            var newSwitchId: String? = null
            try {
                val referrerJson = JSONObject(switchId)
                newSwitchId = referrerJson.getString(StringFog.decrypt(""))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val settings = ArmadaManager.sSettings
            if (null != settings) {
                oldSwitchId = settings.switchReferrer
            }
            ArmadaManager.sSettings?.setSwitchReferrer(newSwitchId)
            ArmadaManager.getInstance().onSwitchReferrerUpdated(oldSwitchId, newSwitchId)
        }
    }

    /**
     * Called on 200 success and on 304, so the counter and the last-update time change together.
     */
    private fun updateConfigTimestamps() {
        val settings = ArmadaManager.sSettings
        settings?.setLastSwitchConfigUpdateTime(Clock.now())
        ArmadaManager.sSettings?.setSwitchConfigRequestTimes(0)
    }

    private fun incrementRequestTimes() {
        val settings = ArmadaManager.sSettings
        if (settings != null) {
            val requestTimes = settings.switchConfigRequestTimes
            settings.setSwitchConfigRequestTimes(requestTimes + 1)
        }
    }

    /**
     * Writes 3 for on and 2 for off, and lists an id as changed only when its stored state
     * differs. Example: id 7 reported on with stored 2 becomes 3 and goes to outOnIds. If it is
     * already 3, it is only added to outIds. A null array or null settings adds nothing to any
     * list.
     */
    fun applySwitchArray(
        data: JSONArray?,
        outIds: MutableList<Int>?,
        outOnIds: MutableList<Int>?,
        outOffIds: MutableList<Int>?
    ) {
        val settings = ArmadaManager.sSettings
        if (null != data && null != settings) {
            val count = data.length()
            for (index in 0 until count) {
                try {
                    // Both fields are read before any write, so a malformed item is skipped whole
                    // without changing settings, and the loop goes on.
                    val item = data.getJSONObject(index)
                    val switchId = item.getInt(StringFog.decrypt(""))
                    val onValue = item.getBoolean(StringFog.decrypt(""))
                    if (onValue && settings.getSwitch(switchId) != 3) {
                        settings.setSwitch(switchId, 3)
                        outOnIds?.add(switchId)
                    } else if (!onValue && settings.getSwitch(switchId) != 2) {
                        settings.setSwitch(switchId, 2)
                        outOffIds?.add(switchId)
                    }
                    outIds?.add(switchId)
                } catch (e: JSONException) {
                    if (ArmadaManager.sDebugMode) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * A null list gives an empty string; otherwise a prefix is written, then each id followed by
     * the separator, including after the last id.
     */
    private fun joinIds(ids: List<Int>?): String {
        if (null == ids) {
            return ""
        }
        val sb = StringBuilder()
        sb.append(StringFog.decrypt(""))
        for (id in ids) {
            sb.append(id)
                .append(StringFog.decrypt(""))
        }
        return sb.toString()
    }
}

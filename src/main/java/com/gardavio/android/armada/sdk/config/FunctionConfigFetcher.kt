/*
 * Fetches a per-spaceId function configuration from the server, keeps the latest good one in
 * memory and in settings, and reports every attempt as a data event. getCachedConfig supplies the
 * fallback value, looking first in memory, then in the stored primary config, then in the backup.
 * fetchConfig returns that fallback without a request while the short interval has not passed or
 * while the limiter refuses. Otherwise it sends a GET and handles the reply. A successful reply is
 * parsed, persisted, turned into switch callbacks on the main thread, and placed in the cache. A
 * failed reply raises the stored failure count and error code.
 */
package com.gardavio.android.armada.sdk.config

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient2
import com.gardavio.android.armada.sdk.AdContext
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.switches.SwitchConfigManager
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.Clock
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gold.miner.mania.StringFog
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import java.util.concurrent.ConcurrentHashMap

class FunctionConfigFetcher(private val settings: IMaterialSettings) {

    /** spaceId -> FunctionConfig */
    private val configCache: ConcurrentHashMap<Int, FunctionConfig> = ConcurrentHashMap()

    /**
     * The also block creates a RequestScheduler with this fetcher whenever a host context exists;
     * the scheduler is not kept in any field of this class.
     */
    private val limiter: RequestLimiter = RequestLimiter(settings).also {
        ArmadaManager.sHostContext?.let { ctx -> RequestScheduler(ctx, this) }
    }

    val mySettings: IMaterialSettings
        get() = settings

    /**
     * Returns the live map itself, so callers see and can change the same entries.
     */
    fun getConfigCache() = configCache

    /**
     * 拉取指定 spaceId 的功能配置。
     */
    fun fetchConfig(spaceId: Int): FunctionConfig {
        val cached = getCachedConfig(spaceId)
        val lastUpdateTime = settings.getFunctionConfigUpdateTime(spaceId)
        // shortInterval is in seconds. With 60 it becomes 60000 ms, so if the last update was at
        // 1,000,000 and now is 1,030,000, the gap of 30,000 is below it and the cached value is
        // returned.
        val shortMs = cached.shortInterval * 1000
        val now = Clock.now()
        if (now - lastUpdateTime < shortMs) {
            if (ArmadaManager.sDebugMode) {
                AppLog.logInfo(AdContext(spaceId), StringFog.decrypt(""))
            }
            return cached
        }

        // The limiter is asked only after the interval check, and the request time is stored only
        // when it allows the call.
        if (!limiter.shouldRequest(spaceId)) {
            return cached
        }
        settings.setFunctionConfigLastRequestTime(spaceId, now)

        // Only these four fields come from the cached value, so a failed fetch still returns the
        // old config, referrer and version with the new error code.
        val result = FunctionConfig().apply {
            functionConfig = cached.functionConfig
            referrer = cached.referrer
            version = cached.version
            configErrorCode = cached.configErrorCode
        }

        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = spaceId
        cached.version?.let { params[StringFog.decrypt("")] = it }

        val countryCode = DeviceInfoUtils.getCountryCode(ArmadaManager.sHostContext)
        if (!TextUtils.isEmpty(countryCode)) {
            params[StringFog.decrypt("")] = countryCode
        }
        val simOperator = DeviceInfoUtils.getSimOperator(ArmadaManager.sHostContext)
        var mcc: String? = null
        // Only the first three characters of an operator string of at least five go out, e.g.
        // "310260" sends "310"; the value is kept for the sampled report below.
        if (!TextUtils.isEmpty(simOperator) && simOperator != null && simOperator.length >= 5) {
            mcc = simOperator.substring(0, 3)
            params[StringFog.decrypt("")] = mcc
        }
        val localeCode = DeviceInfoUtils.getLocaleCode(ArmadaManager.sHostContext)
        if (!TextUtils.isEmpty(localeCode)) {
            params[StringFog.decrypt("")] = localeCode
        }
        val utility = ArmadaManager.sUtility
        if (utility != null) {
            params[StringFog.decrypt("")] = utility.getVersionCode()
            params[StringFog.decrypt("")] = utility.getFluytVersionCode()
        }
        params[StringFog.decrypt("")] = ""
        DeviceInfoUtils.fillReportParams(ArmadaManager.sHostContext, params)

        // httpCode may later be replaced by the server's business error code, so reports carry it
        // in the same slot.
        var httpCode = 0
        var errorCode = 0
        val beginTime = System.currentTimeMillis()
        var response: Response? = null
        try {
            // Any exception is swallowed here, leaving response null, which leads to error 8004
            // further down.
            response = requestConfig(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val endTime = System.currentTimeMillis()
        var responseStr = ""
        if (response != null) {
            httpCode = response.code()
            if (httpCode == HttpURLConnection.HTTP_OK) {
                try {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        responseStr = responseBody.string()
                    }
                    // An empty or missing body leaves responseStr as "", and JSONObject then
                    // throws, which is recorded as 8002.
                    val resultJson = JSONObject(responseStr)
                    errorCode = resultJson.optInt(StringFog.decrypt(""), 0)
                    if (errorCode == 0) {
                        // Order matters: parsing runs before anything is persisted, so a parse
                        // exception lands in a catch block before the stored config, switches or
                        // cache change.
                        result.parseConfig(responseStr)
                        settings.setFunctionConfig(spaceId, responseStr)
                        dispatchSwitches(result.rules)
                        if (ArmadaManager.sDebugMode) {
                            AppLog.logWarn(StringFog.decrypt("") + spaceId + StringFog.decrypt("") + result.functionConfig)
                            AppLog.logWarn(StringFog.decrypt("") + spaceId + StringFog.decrypt("") + result.referrer)
                            AppLog.logWarn(StringFog.decrypt("") + spaceId + StringFog.decrypt("") + result.shortInterval)
                        }
                        // About one success in a hundred also reports the full response text, with
                        // mcc and country when present.
                        if (Random().nextInt(100) == 0) {
                            val configParams = HashMap<String, Any>()
                            configParams[StringFog.decrypt("")] = spaceId
                            configParams[StringFog.decrypt("")] = StringFog.decrypt("")
                            if (!TextUtils.isEmpty(mcc)) {
                                configParams[StringFog.decrypt("")] = mcc!!
                            }
                            if (!TextUtils.isEmpty(countryCode)) {
                                configParams[StringFog.decrypt("")] = countryCode
                            }
                            configParams[StringFog.decrypt("")] = responseStr
                            if (ArmadaManager.instance.isInternalSpace(spaceId)) {
                                ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), configParams)
                            } else {
                                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), configParams)
                            }
                        }
                        // Resetting sets the update time that arms the short-interval check and
                        // clears the failure count; only after that does the new result replace
                        // the cache.
                        resetRequestState(spaceId)
                        configCache[spaceId] = result
                    } else {
                        // 业务错误码同时作为上报的 httpCode
                        httpCode = errorCode
                        result.configErrorCode = errorCode
                        recordError(spaceId, errorCode)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // 8002 marks a body that could not be parsed as JSON, while 8004 covers any
                    // other failure, including having no response at all.
                    result.configErrorCode = 8002
                    recordError(spaceId, 8002)
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.configErrorCode = 8004
                    recordError(spaceId, 8004)
                }
            } else if (httpCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // A 304 counts as success for throttling, but the cache is not replaced and the
                // result keeps the copied cached values.
                resetRequestState(spaceId)
            } else {
                result.configErrorCode = httpCode
                recordError(spaceId, httpCode)
            }
            // Every non-null response has its body closed, whether or not it was read.
            response.body()?.close()
        } else {
            result.configErrorCode = 8004
            recordError(spaceId, 8004)
        }

        // The cached object's error code is overwritten only when it already held an error, so a
        // healthy cached config stays at 0 after a failed fetch.
        if (cached.configErrorCode != 0) {
            cached.configErrorCode = (result.configErrorCode)
        }

        if (ArmadaManager.sDebugMode) {
            AppLog.logWarn(
                "[" + spaceId + StringFog.decrypt("") + httpCode + StringFog.decrypt("") + errorCode
            )
        }

        val map = HashMap<String, Any>()
        if (httpCode == HttpURLConnection.HTTP_OK && errorCode == 0) {
            ArmadaManager.sSettings?.let { s ->
                if (result.mediumInterval > 0 && result.mediumInterval > s.getFunctionConfigVersionTimestamp(spaceId)) {
                    s.setFunctionConfigVersionTimestamp(spaceId, result.mediumInterval)
                    s.setFunctionConfigUpdateServerTimestamp(spaceId, result.serverTime)
                }
                if (result.longInterval > 0 && result.longInterval > s.getFunctionConfigConfigTimestamp(spaceId)) {
                    s.setFunctionConfigConfigTimestamp(spaceId, result.longInterval)
                    s.setFunctionConfigUpdateServerTimestamp(spaceId, result.serverTime)
                }
            }
            // The success flag is true for a 200 with business code 0 and for a 304, and false for
            // everything else.
            map[StringFog.decrypt("")] = true
        } else if (httpCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            map[StringFog.decrypt("")] = true
        } else {
            map[StringFog.decrypt("")] = false
        }

        map[StringFog.decrypt("")] = result.serverTime
        ArmadaManager.sSettings?.let { s ->
            map[StringFog.decrypt("")] = s.getFunctionConfigUpdateServerTimestamp(spaceId)
        }
        map[StringFog.decrypt("")] = result.mediumInterval
        map[StringFog.decrypt("")] = result.longInterval
        map[StringFog.decrypt("")] = result.maxInterval
        ArmadaManager.sSettings?.lastVersionCode?.let { last -> map[StringFog.decrypt("")] = last }
        ArmadaManager.sSettings?.currentVersionCode?.let { cur -> map[StringFog.decrypt("")] = cur }
        map[StringFog.decrypt("")] = spaceId
        map[StringFog.decrypt("")] = StringFog.decrypt("")
        map[StringFog.decrypt("")] = httpCode
        map[StringFog.decrypt("")] = errorCode
        // Wall-clock time spent in requestConfig, including a call that failed.
        map[StringFog.decrypt("")] = endTime - beginTime

        // Internal spaces report through a separate channel from all other spaces.
        if (ArmadaManager.instance.isInternalSpace(spaceId)) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), map)
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), map)
        }

        return result
    }

    private fun resetRequestState(spaceId: Int) {
        val now = Clock.now()
        settings.setFunctionConfigUpdateTime(spaceId, now)
        settings.setFunctionConfigRequestTimes(spaceId, 0)
    }

    /**
     * The update time is left untouched, so the next call skips the short-interval wait and
     * depends only on the limiter.
     */
    private fun recordError(spaceId: Int, errorCode: Int) {
        val count = settings.getFunctionConfigRequestTimes(spaceId)
        settings.setFunctionConfigRequestTimes(spaceId, count + 1)
        settings.setFunctionConfigErrorCode(spaceId, errorCode)
    }

    @Throws(Exception::class)
    fun requestConfig(params: HashMap<String, Any>): Response? {
        // This changes the caller's map by adding one more entry; a null URL gives a null
        // response, which fetchConfig records as 8004.
        params[StringFog.decrypt("")] = true
        val url = CMD.FUN_CONF.getUrl()
        return if (url != null) {
            HttpClient2.instanceHolder.getInstance().executeGet(url, params)
        } else {
            null
        }
    }

    fun getCachedConfig(spaceId: Int): FunctionConfig {
        val cached = configCache[spaceId]
        if (cached != null) return cached

        val functionConfig = FunctionConfig()
        // On a cache miss the lookup order is the stored primary config, then the backup when the
        // primary is empty.
        var value = settings.getFunctionConfig(spaceId)
        val backupValue = settings.getBackupFunctionConfig(spaceId)
        // The stored error code is loaded first, so 8001 is set only when no config exists and no
        // earlier error was stored.
        functionConfig.configErrorCode = settings.getFunctionConfigErrorCode(spaceId)

        // 主配置为空时使用备份配置
        if (TextUtils.isEmpty(value)) {
            value = backupValue
        }

        if (!TextUtils.isEmpty(value)) {
            functionConfig.parseConfig(value!!)
        } else if (functionConfig.configErrorCode == 0) {
            functionConfig.configErrorCode = 8001
        }

        // Even an empty config is cached, so later misses do not read settings again.
        configCache[spaceId] = functionConfig
        return functionConfig
    }

    private fun dispatchSwitches(rules: String?) {
        if (TextUtils.isEmpty(rules)) return
        try {
            // A rules value that is not a valid JSON array is silently ignored; applySwitchArray
            // fills the on and off id lists.
            val arr = JSONArray(rules)
            val switchOnIds = ArrayList<Int>()
            val switchOffIds = ArrayList<Int>()
            SwitchConfigManager.applySwitchArray(arr, null, switchOnIds, switchOffIds)

            // A notifier is posted to the main thread only when at least one id changed and a host
            // context is set.
            if ((switchOnIds.size > 0 || switchOffIds.size > 0) && ArmadaManager.sHostContext != null) {
                Handler(Looper.getMainLooper())
                    .post(SwitchNotifier(switchOnIds, switchOffIds))
            }
        } catch (ignore: JSONException) {
        }
    }

    private class SwitchNotifier(
        private val switchOnIds: ArrayList<Int>,
        private val switchOffIds: ArrayList<Int>
    ) : Runnable {
        /**
         * All on callbacks run before any off callback, in list order.
         */
        override fun run() {
            for (id in switchOnIds) {
                ArmadaManager.instance.onSwitchOn(id)
            }
            for (id in switchOffIds) {
                ArmadaManager.instance.onSwitchOff(id)
            }
        }
    }

}

/*
 * Gives JavaScript running in a WebView read access to app, device, locale, network, server and
 * experiment data, plus actions such as storing preferences, copying text, showing toasts,
 * launching apps and recording events. Each method marked JavascriptInterface can be called from
 * page script once an instance is added to a WebView. The class keeps only the Context passed to
 * its constructor and reads everything else when asked. Structured answers, such as device info
 * and display metrics, are built as JSONObject and returned as strings. Event JSON coming from
 * script is turned back into a map by parseJsonToUsageMap before it is handed to wwkk.dp().
 */
package com.dorvitec.business.webview

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.widget.Toast

import com.gold.miner.mania.StringFog
import com.safedk.android.utils.Logger
import com.dorvitec.business.wwkk
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.OtherUtils
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class WKBaseJsInterface(private val mContext: Context) {
    companion object {
        /**
         * Copies each top-level key of a JSON object into a new HashMap, keeping each value as
         * JSONObject.get returns it, so nested objects stay JSONObject or JSONArray and are not
         * flattened. For example, {"a":1,"b":"x"} gives a→1 and b→"x". An empty input gives an
         * empty map.
         */
        fun parseJsonToUsageMap(json: String): Map<String, Any> {
            val stringMap = HashMap<String, Any>()
            if (TextUtils.isEmpty(json)) {
                return stringMap
            }
            try {
                val jsonObject = JSONObject(json)
                val keyEt = jsonObject.keys()
                while (keyEt.hasNext()) {
                    val key = keyEt.next()
                    val value = jsonObject.get(key)
                    stringMap[key] = value

                }
            } catch (e: JSONException) {
                // Only the JSONObject constructor is expected to throw here, so on invalid JSON
                // the map holds just the raw text under one decoded key, and the event still
                // carries it.
                stringMap[StringFog.decrypt("")] = json
                e.printStackTrace()
            }


            return stringMap
        }

        /**
         * Starts the activity after logging the call; a null intent is ignored.
         */
        @JvmStatic
        fun startActivityChecked(context: Context, intent: Intent?) {
            // The log line is written before the null check, so it appears even when no activity
            // is started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            // Exceptions from startActivity reach the caller; launchApp catches them.
            context.startActivity(intent)
        }

    }

    @android.webkit.JavascriptInterface
    fun getAppName(): String {
        return mContext.getString(mContext.applicationInfo.labelRes)
    }

    @android.webkit.JavascriptInterface
    fun getAppVersion(): Int {
        var versionCode = -1
        try {
            // Reads the int versionCode of this app's own package; -1 is returned only if the
            // lookup throws NameNotFoundException.
            versionCode = mContext.packageManager.getPackageInfo(getPackageName(), 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    @android.webkit.JavascriptInterface
    fun getChannelCode(): String {
        return wwkk.getChannelCode()
    }

    @android.webkit.JavascriptInterface
    fun getWwkkToken(): String {
        return wwkk.getToken()
    }


    @android.webkit.JavascriptInterface
    fun getCountryCode(): String {
        // Returns the country of the configuration's locale, such as "US" for en_US, or an empty
        // string when resources is null.
        return mContext.resources?.run {
            configuration.locale.country
        } ?: ""
    }


    @android.webkit.JavascriptInterface
    fun getDeviceInfo(): String {
        // Builds one flat object of Build fields under decoded keys, with Build.VERSION fields in
        // a nested child object. A JSONException stops further puts, but the partial object is
        // still returned.
        JSONObject().run {
            try {
                put(
                    StringFog.decrypt(""),
                    Build.ID
                )
                put(
                    StringFog.decrypt(""),
                    Build.DISPLAY
                )
                put(
                    StringFog.decrypt(""),
                    Build.PRODUCT
                )
                put(
                    StringFog.decrypt(""),
                    Build.DEVICE
                )
                put(
                    StringFog.decrypt(""),
                    Build.BOARD
                )
                put(
                    StringFog.decrypt(""),
                    Build.CPU_ABI
                )
                put(
                    StringFog.decrypt(""),
                    Build.MANUFACTURER
                )
                put(
                    StringFog.decrypt(""),
                    Build.BRAND
                )
                put(
                    StringFog.decrypt(""),
                    Build.MODEL
                )
                put(
                    StringFog.decrypt(""),
                    Build.TYPE
                )
                put(
                    StringFog.decrypt(""),
                    Build.USER
                )
                put(
                    StringFog.decrypt(""),
                    Build.HOST
                )
                // Build.TIME is a long holding the build timestamp in milliseconds.
                put(
                    StringFog.decrypt(""),
                    Build.TIME
                )
                val versionObject = JSONObject().apply {
                    put(
                        StringFog.decrypt(""),
                        Build.VERSION.SDK_INT
                    )
                    put(
                        StringFog.decrypt(""),
                        Build.VERSION.INCREMENTAL
                    )
                    put(
                        StringFog.decrypt(""),
                        Build.VERSION.RELEASE
                    )
                    put(
                        StringFog.decrypt(""),
                        Build.VERSION.CODENAME
                    )
                }
                put(
                    StringFog.decrypt(""),
                    versionObject
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return toString()
        }
    }


    @android.webkit.JavascriptInterface
    fun getDisplayMetrics(): String {
        // Puts the five fixed density constants first, then this device's metrics. For a screen at
        // 440 dpi, density would be 2.75 (440 / 160) and densityDpi 440.
        JSONObject().run {
            try {
                put(StringFog.decrypt(""), DisplayMetrics.DENSITY_LOW)
                put(StringFog.decrypt(""), DisplayMetrics.DENSITY_MEDIUM)
                put(StringFog.decrypt(""), DisplayMetrics.DENSITY_HIGH)
                put(StringFog.decrypt(""), DisplayMetrics.DENSITY_XHIGH)
                put(StringFog.decrypt(""), DisplayMetrics.DENSITY_DEFAULT)
                mContext.resources.displayMetrics.apply {
                    put(StringFog.decrypt(""), widthPixels)
                    put(StringFog.decrypt(""), heightPixels)
                    put(StringFog.decrypt(""), density.toDouble())
                    put(StringFog.decrypt(""), densityDpi)
                    put(StringFog.decrypt(""), scaledDensity.toDouble())
                    put(StringFog.decrypt(""), xdpi.toDouble())
                    put(StringFog.decrypt(""), ydpi.toDouble())
                    // The scaled density is written three times, once under each of three decoded
                    // keys.
                    put(StringFog.decrypt(""), scaledDensity.toDouble())
                    put(StringFog.decrypt(""), scaledDensity.toDouble())
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return toString()
        }
    }


    @android.webkit.JavascriptInterface
    fun getIdentifier(): String {
        return Utils.getIdentifier(mContext)
    }


    @android.webkit.JavascriptInterface
    fun getLocaleString(): String {
        (mContext.resources)?.run {
            configuration?.run {
                locale?.run {
                    toString()?.run {
                        return this
                    }
                }
            }
        }
        return ""
    }


    @android.webkit.JavascriptInterface
    fun getMncNetwork(): String {
        return Utils.getMncNetwork(mContext)
    }


    @android.webkit.JavascriptInterface
    fun getNetworkType(): String {
        return Utils.getNetworkType()
    }


    @android.webkit.JavascriptInterface
    fun getPackageName(): String {
        return mContext.packageName
    }


    @android.webkit.JavascriptInterface
    fun getPlatform(): String {
        return StringFog.decrypt("")
    }

    @android.webkit.JavascriptInterface
    fun isWifi(): Boolean {
        return Utils.isWifi()
    }


    @android.webkit.JavascriptInterface
    fun getRegion(): String {
        // Returns only the name of the region that ServerLocator reports.
        return ServerLocator.getServerRegion(true).name
    }


    @android.webkit.JavascriptInterface
    fun getServerAddress(): String {
        return ServerLocator.getServerAddress()
    }

    @android.webkit.JavascriptInterface
    fun getCDNServerAddress(): String {
        return ServerLocator.getCDNServerAddress()
    }

    @android.webkit.JavascriptInterface
    fun getExperimentMark(): String {
        return wwkk.abtest().getExperimentMark()
    }

    @android.webkit.JavascriptInterface
    fun getKey(key: String): String {
        // Reads from the shared SharePreUtils instance; a missing key and a null result both give
        // an empty string.
        return SharePreUtils.getInstance().getString(key, "") ?: ""
    }

    @android.webkit.JavascriptInterface
    fun setKey(key: String, value: String) {
        // Stores whatever key and value the page supplies, in the same store that getKey reads.
        SharePreUtils.getInstance().putString(key, value)
    }

    @android.webkit.JavascriptInterface
    @JvmOverloads
    fun getNativeString(name: String, packageName: String = getPackageName()): String {
        var nativeString: String
        try {
            val rId =
                mContext.resources.getIdentifier(name, StringFog.decrypt(""), packageName)
            nativeString = mContext.resources.getString(rId)
        } catch (throwable: Resources.NotFoundException) {
            return ""
        }
        return nativeString
    }

    @android.webkit.JavascriptInterface
    fun launchApp(packageName: String) = mContext.run {
        this ?: return@run false
        // Returns true only when a launch intent exists and starting it does not throw. With no
        // intent, startActivityChecked does nothing and false is returned.
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        var result = intent != null
        try {
            startActivityChecked(
                mContext,
                intent
            )
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        }
        result
    }

    @android.webkit.JavascriptInterface
    fun pasteBoard(text: String) {
        mContext.run {
            // The system service is looked up by a decoded name and is used only if it really is a
            // ClipboardManager; otherwise nothing is copied and script is not told.
            val clipboardManager = getSystemService(StringFog.decrypt(""))
            val clipData = ClipData.newPlainText(
                StringFog.decrypt(""),
                text
            )
            if (clipboardManager is ClipboardManager) {
                clipboardManager.setPrimaryClip(clipData)
            }
        }
    }

    @android.webkit.JavascriptInterface
    fun showToast(message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }

    @android.webkit.JavascriptInterface
    fun record(eventName: String, valuesJson: String) {
        // Invalid JSON still records the event, with the raw text as its only value, through
        // parseJsonToUsageMap.
        wwkk.dp()
            .record(eventName, parseJsonToUsageMap(valuesJson))
    }

    @android.webkit.JavascriptInterface
    fun record(eventName: String, key: String, value: String) {
        // Overload for a single attribute, where the value stays a String.
        val values = HashMap<String, Any>()
        values[key] = value
        wwkk.dp().record(eventName, values)
    }

    @android.webkit.JavascriptInterface
    fun openInNewTab(url: String) {
        wwkk.webview().open(url)
    }

    @android.webkit.JavascriptInterface
    fun starToGooglePlay(url: String) {
        mContext.run {
            try {
                // Uses the application object from wwkk.app() rather than mContext. Any exception
                // is printed and swallowed, so script gets no error back.
                OtherUtils.startToStoreByUrl(
                    wwkk.app(),
                    url
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    @android.webkit.JavascriptInterface
    fun triggerDiversion(name: String) {
        // Forwards to wwkk.abtest(); script gets no result from this call.
        wwkk.abtest().triggerDiversion(name)
    }

    @android.webkit.JavascriptInterface
    fun getParamStringValue(key: String, defaultValue: String): String {
        // Both arguments are passed to wwkk.abtest() unchanged, and its answer goes straight back
        // to script.
        return wwkk.abtest().getParamStringValue(key, defaultValue)
    }

    @android.webkit.JavascriptInterface
    fun belongsToExperiment(experiment: String): Boolean {
        return wwkk.abtest().belongsToExperiment(experiment)
    }
}

/*
 * Gathers device, network, telephony, settings and view-hierarchy facts for a host SDK, and turns
 * them into report values, hex digests and request-rate signals. Most probes take a Context, query
 * one system service or setting, and fall back to a fixed default (false, 0, 2, -1 or an empty
 * string) when the service is absent or throws. Three private caches (webViewAvailable,
 * emulatorCache, processName) are filled on the first call and reused for the life of the process;
 * they are plain fields with no locking. digestToHex backs createRequestId, digestOfPair and
 * getSignatureHash, while recordPlatformRequest keeps a rolling per-platform timestamp list in
 * ArmadaManager.sSettings.
 */
package com.gardavio.android.armada.utility

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.KeyguardManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebViewDatabase

import com.gardavio.android.armada.dvpt.DvlpPt
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gold.miner.mania.StringFog

import java.security.MessageDigest
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object DeviceInfoUtils {
    /**
     * Returns the object itself, for callers that expect a singleton getter.
     */
    val instance: DeviceInfoUtils get() = this

    /**
     * Both executors are created when the object is first touched; the single-thread one runs
     * tasks one at a time in submission order, the fixed pool runs up to three at once.
     */
    var singleThreadExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    var fixedThreadPool: ExecutorService = Executors.newFixedThreadPool(3)
    /**
     * Null means not yet probed; isWebViewAvailable sets it once to true or false.
     */
    private var webViewAvailable: Boolean? = null
    /**
     * Null until isEmulator runs; after that its answer is fixed for the process.
     */
    private var emulatorCache: Boolean? = null
    /**
     * Filled by isMainProcess; an empty string is cached too, but a null lookup is retried on the
     * next call.
     */
    private var processName: String? = null
    /**
     * Searched with Arrays.binarySearch in isEmulator, which only gives defined results when this
     * array is in ascending order.
     */
    private val knownPrefixes = arrayOf(StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""))

    /**
     * Returns 1 when any build check matches, else 0. Because && binds tighter than ||, the BRAND
     * and DEVICE tests only count when both hold, while each other test is enough alone.
     */
    fun getDeviceKind(): Int {
        if ((Build.FINGERPRINT.startsWith(StringFog.decrypt("")) || Build.FINGERPRINT.startsWith(StringFog.decrypt(""))
                        || Build.MODEL.contains(StringFog.decrypt("")) || Build.MODEL.contains(StringFog.decrypt("")) || Build.MODEL.contains(StringFog.decrypt("")) || Build.MANUFACTURER.contains(StringFog.decrypt(""))
                        || Build.BRAND.startsWith(StringFog.decrypt("")) && Build.DEVICE.startsWith(StringFog.decrypt(""))) || StringFog.decrypt("") == Build.PRODUCT) {
            return 1
        }
        return 0
    }

    /**
     * Hashes a random fraction, the Clock.now() text, the utility token and spaceId. The random
     * part makes two calls in the same millisecond differ, and a null sUtility or token is
     * concatenated as the text "null" rather than failing.
     */
    fun createRequestId(spaceId: Int): String {
        val s = Clock.now().toString()
        val source = Math.random().toString() + StringFog.decrypt("") +
                s + StringFog.decrypt("") +
                ArmadaManager.sUtility?.token + StringFog.decrypt("") + spaceId
        return digestToHex(source.toByteArray())
    }

    /**
     * Hashes the two strings joined by a fixed separator, so the same pair always yields the same
     * hex text.
     */
    fun digestOfPair(one: String, two: String): String {
        val source = one + StringFog.decrypt("") + two
        return digestToHex(source.toByteArray())
    }

    /**
     * Returns the digest as upper-case hex, two characters per digest byte, or an empty string if
     * the algorithm lookup or hashing throws, so callers can't tell failure apart from an empty
     * result.
     */
    fun digestToHex(source: ByteArray): String {
        val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')
        try {
            val md = MessageDigest.getInstance(StringFog.decrypt(""))
            md.update(source)
            val bytes = md.digest()
            val len = bytes.size
            val buf = CharArray(len * 2)
            var k = 0
            for (aByte in bytes) {
                // Maps the signed byte to 0..255: the byte -89 becomes 167, whose high nibble 10
                // gives 'A' and low nibble 7 gives '7', so "A7".
                val byte0 = aByte.toInt() and 0xff
                buf[k++] = HEX_DIGITS[byte0 ushr 4 and 0x0f]
                buf[k++] = HEX_DIGITS[byte0 and 0x0f]
            }
            return String(buf)
        } catch (e: Exception) {
           e.printStackTrace()
        }

        return ""
    }

    /**
     * Uses the host context held by ArmadaManager; false when there is no host context, no package
     * manager, or the lookup throws, as it does for a package that isn't installed.
     */
    fun isPackageInstalled(packageName: String): Boolean {
        val context = ArmadaManager.sHostContext ?: return false
        val packageManager = context.packageManager ?: return false
        try {
            return packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager, no active network or any
     * exception while reading them.
     */
    @JvmStatic
    fun isUnmeteredNetwork(context: Context?): Boolean {
        if (context == null) return false
        val cm: ConnectivityManager
        try {
            cm = context.getSystemService(StringFog.decrypt("")) as? ConnectivityManager
                    ?: return false
        } catch (e: Exception) {
            return false
        }

        val info: NetworkInfo
        try {
            info = cm.activeNetworkInfo ?: return false
        } catch (e: Exception) {
            return false
        }

        // Wi-Fi counts as unmetered outright; any other active network counts unless telephony
        // reports 2G, so 3G, 4G and unknown generations all return true.
        if (info.type == ConnectivityManager.TYPE_WIFI) return true
        return !is2GNetwork(context)
    }

    fun is2GNetwork(context: Context): Boolean {
        return getNetworkGeneration(context) == NETWORK_TYPE_2G
    }

    /**
     * Same lookup as isUnmeteredNetwork, but only an active Wi-Fi network returns true.
     */
    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val cm: ConnectivityManager
        try {
            cm = context.getSystemService(StringFog.decrypt("")) as? ConnectivityManager
                    ?: return false
        } catch (e: Exception) {
            return false
        }

        val info: NetworkInfo
        try {
            info = cm.activeNetworkInfo ?: return false
        } catch (e: Exception) {
            return false
        }
        return info != null && info.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Buckets the TelephonyManager network type into the NETWORK_TYPE_* constants; any type not
     * listed, 5G NR included, becomes NETWORK_TYPE_UNKNOWN.
     */
    fun getNetworkGeneration(context: Context): Int {
        val tm = context.getSystemService(StringFog.decrypt("")) as TelephonyManager

        return when (tm.networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NETWORK_TYPE_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NETWORK_TYPE_3G
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> NETWORK_TYPE_4G
            else -> NETWORK_TYPE_UNKNOWN
        }
    }

    fun getNetworkTypeName(context: Context): String {
        // Wi-Fi is checked first, so a Wi-Fi connection wins even when mobile data is also up.
        if (isWifiConnected(context)) return StringFog.decrypt("")
        // Kept when the generation is unknown, since the when below has no branch for it.
        var networkType = StringFog.decrypt("")
        val ms = getNetworkGeneration(context)
        when (ms) {
            NETWORK_TYPE_2G -> networkType = StringFog.decrypt("")
            NETWORK_TYPE_3G -> networkType = StringFog.decrypt("")
            NETWORK_TYPE_4G -> networkType = StringFog.decrypt("")
        }
        return networkType
    }

    /**
     * Joins language and country with a separator and lower-cases with Locale.US, so the result
     * doesn't depend on the device's own case rules; language "en" and country "US" end in "us".
     */
    fun getLocaleCode(context: Context?): String {
        if (context == null) return ""
        val resources = context.resources ?: return ""
        val locale = resources.configuration.locale
        return (locale.language + StringFog.decrypt("") + locale.country).toLowerCase(Locale.US)
    }

    fun getCountryCode(context: Context?): String {
        if (context == null) return ""
        val resources = context.resources ?: return ""
        val locale = resources.configuration.locale
        // Empty when the locale carries no country.
        return locale.country
    }

    fun getSimOperator(context: Context?): String {
        if (context == null) return ""
        // In debug mode a fixed value is returned without touching telephony.
        if (ArmadaManager.sDebugMode) {
            return StringFog.decrypt("")
        }
        val tm = context.getSystemService(StringFog.decrypt("")) as TelephonyManager
        if (tm != null) {
            try {
                // The operator code is read only once the SIM is ready; any other state, or an
                // exception, yields an empty string.
                return if (tm.simState == TelephonyManager.SIM_STATE_READY) tm.simOperator else ""
            } catch (t: Exception) {

            }

        }
        return ""
    }

    fun getNetworkOperator(context: Context): String {
        var operator = StringFog.decrypt("")
        val tm = context.getSystemService(StringFog.decrypt("")) as TelephonyManager
        if (tm != null) {
            operator = tm.networkOperator
        }
        return operator
    }

    /**
     * Returns the SIM operator when the SIM is ready and the code is non-empty; otherwise it
     * formats the numeric SIM state into a fixed pattern, and any exception gives a fixed
     * fallback.
     */
    fun getSimOperatorOrState(context: Context): String {
        val tm = context.getSystemService(StringFog.decrypt("")) as TelephonyManager
        if (tm != null) {
            try {
                val state = tm.simState
                var operator = if (state == TelephonyManager.SIM_STATE_READY) tm.simOperator else ""
                if (TextUtils.isEmpty(operator)) {
                    // Locale.US keeps the digits of the state number in ASCII whatever the device
                    // locale is.
                    operator = String.format(Locale.US, StringFog.decrypt(""), state)
                }
                return operator
            } catch (t: Exception) {

            }

        }
        return StringFog.decrypt("")
    }

    /**
     * Number of phone slots on Android M and later; -1 below M or if the call throws.
     */
    fun getPhoneCount(context: Context): Int {
        val tm = context.getSystemService(StringFog.decrypt("")) as TelephonyManager
        if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return tm.phoneCount
            } catch (t: Exception) {
            }

        }
        return -1
    }

    /**
     * A frequency cap gates the probe: when it refuses, false is returned without probing and
     * without touching the cache, even if an earlier probe cached true. The first allowed call
     * records a show, touches WebViewDatabase, CookieSyncManager and CookieManager, and records a
     * click only if all three succeed.
     */
    @JvmStatic
    fun isWebViewAvailable(context: Context): Boolean {
        val freqCap = AdFrequencyCap.getInstance(context)

        if (!freqCap.canShow(StringFog.decrypt(""))) {
            println(StringFog.decrypt(""))
            return false
        }

        if (webViewAvailable == null) {
            try {
                freqCap.recordShow(StringFog.decrypt(""))
                WebViewDatabase.getInstance(context)
                CookieSyncManager.createInstance(context)
                CookieManager.getInstance()
                freqCap.recordClick(StringFog.decrypt(""))
                webViewAvailable = true
            } catch (t: Throwable) {
                println("${t::class.java} ${t.message}")
                webViewAvailable = false
            }

        }
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logInfo(StringFog.decrypt(""), StringFog.decrypt("") + webViewAvailable)
        }
        return webViewAvailable ?: false
    }

    @JvmStatic
    fun isEmulator(context: Context): Boolean {
        // Emulator state is computed once; a cached value returns immediately.
        emulatorCache?.let { return it }

        // Caching false before the checks means an empty or short operator code (under five
        // characters) is cached as not an emulator, even if the SIM becomes ready later.
        emulatorCache = false
        val simOperator = getSimOperator(context)
        if (TextUtils.isEmpty(simOperator) || simOperator.length < 5) {
            return emulatorCache ?: false
        }
        // The SIM operator code is the mobile country code followed by the network code, so the
        // first three digits are the country code.
        val code = simOperator.substring(0, 3)

        // A non-negative binarySearch result means the country code is in knownPrefixes.
        emulatorCache = Arrays.binarySearch(knownPrefixes, code) >= 0
        return emulatorCache ?: false
    }

    /**
     * Null for an empty package name or when the lookup throws.
     */
    private fun getPackageInfoOrNull(context: Context, packageName: String): PackageInfo? {
        var packageInfo: PackageInfo? = null
        if (!TextUtils.isEmpty(packageName)) {
            val pm = context.packageManager
            try {
                packageInfo = pm.getPackageInfo(packageName, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return packageInfo
    }

    /**
     * Defaults to true below KitKat or when any reflective step fails. Otherwise it looks up, by
     * name, a method taking two ints and a String and a static int field, reads the field as the
     * op code, and invokes the method with that op, this app's uid and its package name; only
     * MODE_ALLOWED returns true.
     */
    fun isOpAllowed(context: Context): Boolean {
        var isOpAllowed = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val ai = context.applicationInfo
            val uid = ai.uid
            val tag = context.applicationContext.packageName
            val manager = context.getSystemService(StringFog.decrypt("")) as AppOpsManager
            try {
                val appOpsManagerCls = Class.forName(AppOpsManager::class.java
                        .name)
                val checkOpNoThrowMethod = appOpsManagerCls.getMethod(StringFog.decrypt(""), Integer.TYPE, Integer.TYPE, String::class.java)
                // The field is static, so the argument passed to get is ignored.
                val opPostNotificationValue = appOpsManagerCls.getDeclaredField(StringFog.decrypt("")).get(Int::class.javaPrimitiveType)
                val result = checkOpNoThrowMethod.invoke(manager, opPostNotificationValue as Int, uid, tag) as Int
                isOpAllowed = result == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return isOpAllowed
    }

    /**
     * Returns null when ActivityManager gives no process list or throws, an empty string when the
     * pid isn't in the list, otherwise that process's name.
     */
    private fun findProcessName(context: Context, pid: Int): String? {
        val manager = context.getSystemService(StringFog.decrypt("")) as ActivityManager
        manager?.let {
            var runningAppProcessInfoList: List<ActivityManager.RunningAppProcessInfo>? = null
            try {
                runningAppProcessInfoList = it.runningAppProcesses
            } catch (t: Exception) {
                // Ignore.
            }

            if (runningAppProcessInfoList == null) {
                return null
            }
            for (info in runningAppProcessInfoList) {
                if (info.pid == pid) {
                    return info.processName
                }
            }
            return ""
        }
        return null
    }

    /**
     * A null or empty process name counts as the main process; otherwise the process is main
     * unless its name contains a fixed marker.
     */
    fun isMainProcess(context: Context): Boolean {
        val pid = android.os.Process.myPid()
        var finalProcessName = processName ?: findProcessName(context, pid)
        // Stores whatever was found, so an empty name is not looked up again, while a null one is.
        processName = finalProcessName
        return finalProcessName.let { name ->
            if (TextUtils.isEmpty(name)) {
                true
            } else {
                !name!!.contains(StringFog.decrypt(""))
            }
        }
    }

    /**
     * Does nothing when context or map is null. It writes the current time, then the
     * personalization flag only when both settings and utility exist, then the DvlpPt values,
     * overwriting any entries with the same keys.
     */
    fun fillReportParams(context: Context?, values: MutableMap<String, Any>?) {
        if (context == null || values == null) {
            return
        }
        values[StringFog.decrypt("")] = System.currentTimeMillis()
        if (ArmadaManager.sSettings != null && ArmadaManager.sUtility != null) {
            values[StringFog.decrypt("")] = Armada().allowPersonalizedMaterial()
        }
        DvlpPt.values().forEach {
            // Null values are skipped because the map holds non-null Any values.
            it.value(context)?.also { t ->
                values[it.key()] = t
            }
        }
    }

    /**
     * Reads Settings.Global from API 17 and Settings.System before that; 2 comes back when the
     * setting is absent, so callers can read 2 as unknown.
     */
    fun getGlobalSettingOne(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.contentResolver, StringFog.decrypt(""), 2)
        }
        return Settings.System.getInt(context.contentResolver, StringFog.decrypt(""), 2)
    }

    /**
     * Same pattern as getGlobalSettingOne for another key: 2 means the setting is absent.
     */
    fun getGlobalSettingTwo(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.contentResolver, StringFog.decrypt(""), 2)
        }
        return Settings.System.getInt(context.contentResolver, StringFog.decrypt(""), 2)
    }

    /**
     * Below Jelly Bean it returns 2 without reading anything, and on Jelly Bean it reads
     * Settings.Secure.
     */
    fun getGlobalOrSecureSetting(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.contentResolver, StringFog.decrypt(""), 2)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return Settings.Secure.getInt(context.contentResolver, StringFog.decrypt(""), 2)
        }
        return 2
    }

    /**
     * Falls back to Settings.Secure below API 17; 2 when the key is absent.
     */
    fun getGlobalOrSecureSettingAlt(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.contentResolver, StringFog.decrypt(""), 2)
        }
        return Settings.Secure.getInt(context.contentResolver, StringFog.decrypt(""), 2)
    }

    /**
     * 1 when a VPN network is connected or connecting, 0 when not or when no VPN info exists, 2
     * below Lollipop or on any exception.
     */
    fun getVpnState(context: Context): Int {
        try {
            val connectivityManager = context.applicationContext.getSystemService(StringFog.decrypt("")) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN)
                return if (info?.isConnectedOrConnecting == true) 1 else 0
            }
            return 2
        } catch (e: Exception) {
            return 2
        }

    }

    /**
     * Reads the SSID only while Wi-Fi is connected or connecting; otherwise, or on any exception,
     * the initial default is returned.
     */
    fun getWifiSsid(context: Context): String {
        var ssidWifi = StringFog.decrypt("")
        try {
            val connectivityManager = context.applicationContext.getSystemService(StringFog.decrypt("")) as ConnectivityManager
            val info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

            if (info?.isConnectedOrConnecting == true) {
                val wifiManager = context.applicationContext.getSystemService(StringFog.decrypt("")) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                ssidWifi = wifiInfo.ssid
            }
        } catch (e: Exception) {
        }

        return ssidWifi
    }

    /**
     * 1 when a fixed package name resolves, 0 when getApplicationInfo throws, as it does for a
     * package that isn't installed.
     */
    fun isPackageInstalledOne(context: Context): Int {
        try {
            val applicationInfo = context.applicationContext.packageManager.getApplicationInfo(StringFog.decrypt(""), 0)
            return if (applicationInfo != null) 1 else 0
        } catch (ex: Exception) {
            return 0
        }

    }

    /**
     * Same check as isPackageInstalledOne for a different fixed package name.
     */
    fun isPackageInstalledTwo(context: Context): Int {
        try {
            val applicationInfo = context.applicationContext.packageManager.getApplicationInfo(StringFog.decrypt(""), 0)
            return if (applicationInfo != null) 1 else 0
        } catch (ex: Exception) {
            return 0
        }

    }

    /**
     * Consecutive values 0 to 3, compared only for equality by the network helpers above.
     */
    const val NETWORK_TYPE_UNKNOWN = 0
    const val NETWORK_TYPE_2G = NETWORK_TYPE_UNKNOWN + 1
    const val NETWORK_TYPE_3G = NETWORK_TYPE_2G + 1
    const val NETWORK_TYPE_4G = NETWORK_TYPE_3G + 1
    /**
     * Maps RootDetector.isRooted to 1 or 0.
     */
    fun getRootedState(context: Context): Int {
        return if (RootDetector.isRooted(context)) 1 else 0
    }

    /**
     * With a null receiver, registerReceiver only returns the current sticky intent matching the
     * filter and registers nothing. The result is 1 when both boolean extras are true, 0 when
     * either is false or there is no sticky intent, and 2 on an exception.
     */
    fun getChargingState(context: Context): Int {
        try {
            val batteryStatus = context.registerReceiver(null, IntentFilter(StringFog.decrypt("")))

            return if (batteryStatus != null) {
                val status = batteryStatus.getBooleanExtra(StringFog.decrypt(""), false)
                val isCharging = batteryStatus.getBooleanExtra(StringFog.decrypt(""), false)

                if (status && isCharging) {
                    1
                } else {
                    0
                }
            } else {
                0
            }
        } catch (e: Exception) {
            return 2
        }

    }

    /**
     * Hashes the first signing certificate of this app's own package with digestToHex; an empty
     * string when there are no signatures or the lookup fails, and the outer Throwable catch turns
     * any other failure into an empty string too.
     */
    fun getSignatureHash(context: Context): String {
        return try {
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                if (packageInfo != null) {
                    val signatures = packageInfo.signatures
                    if (signatures != null && signatures.isNotEmpty()) {
                        digestToHex(signatures[0].toByteArray())
                    } else ""
                } else ""
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }
        } catch (throwable: Throwable) {
            ""
        }
    }

    /**
     * False when PowerManager is unavailable.
     */
    fun isScreenOn(context: Context): Boolean {
        val pm = context.getSystemService(StringFog.decrypt("")) as? PowerManager
        return pm?.isScreenOn ?: false
    }

    /**
     * False when KeyguardManager is unavailable.
     */
    fun isKeyguardRestricted(context: Context): Boolean {
        val km = context.getSystemService(StringFog.decrypt("")) as? KeyguardManager
        return km?.inKeyguardRestrictedInputMode() ?: false
    }

    /**
     * Always false below Jelly Bean.
     */
    fun isKeyguardSecure(context: Context): Boolean {
        val km = context.getSystemService(StringFog.decrypt("")) as KeyguardManager
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (km?.isKeyguardSecure
                ?: false)
    }

    /**
     * Reads a string field that itself holds JSON, then an int from that inner object. If the
     * inner key is 5, the result is 5. A missing or empty outer field, a missing inner key, or a
     * parse failure of either level gives 0.
     */
    fun parseNestedInt(json: String): Int {
        var value = 0
        try {
            JSONObject(json).optString(StringFog.decrypt("")).takeIf { TextUtils.isEmpty(it).not() }?.let {
                value = JSONObject(it).optInt(StringFog.decrypt(""), 0)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return value
    }

    /**
     * Rect.intersect shrinks rect1 to the overlap, so the size test applies to the overlap itself.
     * With self at (0,0,100,100), a sibling starting at x=99 overlaps only 1px wide and is
     * dropped, while a 2x2 overlap is kept.
     */
    fun getOverlappingViews(view: View): ArrayList<ViewBounds> {
        val siblingViews = getLaterSiblingViews(view)
        val selfBounds = ViewBounds.fromView(view)
        val overlappingViews = ArrayList<ViewBounds>()

        for (siblingBounds in siblingViews) {
            // 判断矩形是否相交
            val rect1 = Rect(siblingBounds.x, siblingBounds.y,
                    siblingBounds.x + siblingBounds.width, siblingBounds.y + siblingBounds.height)
            val rect2 = Rect(selfBounds.x, selfBounds.y,
                    selfBounds.x + selfBounds.width, selfBounds.y + selfBounds.height)

            // 检查是否相交，如果相交则添加到结果列表
            if (rect1.intersect(rect2) && rect1.height() > 1 && rect1.width() > 1) {
                overlappingViews.add(siblingBounds)
            }
        }

        return overlappingViews
    }

    /**
     * Empty when the view has no ViewGroup parent.
     */
    private fun getLaterSiblingViews(view: View): ArrayList<ViewBounds> {
        val result = ArrayList<ViewBounds>()

        val parent = view.parent
        if (parent != null && parent is ViewGroup) {
            collectLaterSiblings(view, parent, result)
        }

        return result
    }

    /**
     * At each level, children with a higher index than the current view are drawn after it in the
     * default drawing order. The recursion then climbs with the parent as the view and stops at
     * the first parent that isn't a ViewGroup.
     */
    private fun collectLaterSiblings(
        view: View,
        parent: ViewGroup,
        result: ArrayList<ViewBounds>
    ) {
        // 找到当前view在父布局中的索引
        val index = parent.indexOfChild(view)

        // 如果不是最后一个子view，收集后面的兄弟view
        if (index >= 0 && index < parent.childCount - 1) {
            for (i in (index + 1) until parent.childCount) {
                val sibling = parent.getChildAt(i)
                // 只收集显示的view
                if (isViewVisible(sibling)) {
                    result.add(ViewBounds.fromView(sibling))
                }
            }
        }

        // 继续向上查找爷爷及更高级别父view的兄弟view
        val grandParent = parent.parent
        if (grandParent != null && grandParent is ViewGroup) {
            collectLaterSiblings(parent, grandParent, result)
        }
    }

    /**
     * Requires attachment on KitKat and later, isShown (the view and all ancestors VISIBLE) and
     * nonzero alpha; only this view's own alpha is checked, not its ancestors'.
     */
    fun isViewVisible(view: View): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!view.isAttachedToWindow) return false
        }
        if (!view.isShown) {
            return false
        }
        if (view.alpha == 0f) return false
        return true
    }

    /**
     * Returns a pair: whether 25 or more requests were kept from the last 30 minutes, and whether
     * the latest was 1 to 14999 ms ago. For example, a latest stored request at now-5000 gives
     * true for the second flag, while an empty history leaves the interval at -1 and gives false.
     */
    fun recordPlatformRequest(adPlatform: String): Pair<Boolean, Boolean> {
        val curMs = System.currentTimeMillis()
        var list = ArrayList<Long>()
        val requestInfo = ArmadaManager.sSettings?.getPlatformRequests(adPlatform)
        if (requestInfo != null) {
            try {
                val originRequestJson = JSONArray(requestInfo)
                // 30 * 60 * 1000 = 1,800,000 ms; older timestamps are dropped.
                val windowStart = curMs - 30 * 60 * 1000
                (0 until originRequestJson.length()).forEach {
                    val cachedTime = originRequestJson.getLong(it)
                    if (cachedTime >= windowStart) {
                        list.add(cachedTime)
                    }
                }

                if (list.isNotEmpty()) {
                    // Sorting makes the last element the newest, which the interval and the
                    // trimming below rely on.
                    list.sort()
                }
            } catch (t: JSONException) {
                t.printStackTrace()
            }
        }
        var interval = -1L
        val length = list.size
        if (length > 0) {
            val last = list[length - 1]
            interval = curMs - last
        }
        val out = JSONArray()

        // Keeps only the 25 newest entries, so stored history stays bounded.
        if (length > 25) {
            list.subList(length - 25, length)
        } else {
            list
        }.forEach {
            out.put(it)
        }

        // The current time is appended after trimming, so the stored array holds up to 26 entries.
        out.put(curMs)

        ArmadaManager.sSettings?.setPlatformRequests(adPlatform, out.toString())

        val manyInWindow = length >= 25
        // Starts at 1, so a stored timestamp equal to now gives interval 0 and doesn't count.
        val soonAfterLast = interval in 1L..14999L

        return Pair(manyInWindow, soonAfterLast)
    }
}

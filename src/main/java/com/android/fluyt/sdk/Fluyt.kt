/*
 * Holds process-wide SDK state in one singleton and wires a host-supplied assist into data
 * collectors, recorders and a material engine. initialize stores the application context and
 * preferences, wraps the assist, builds the collectors, starts a background liveness loop and then
 * plugs in an Armada instance. pluginArmada replays whatever is held in the internal lists and
 * maps (sources, clickable views, switch listeners, pending requests, auto-cache spaces, pop-up
 * templates) onto the new manager. Consent is kept in memory and in preferences and pushed to the
 * engine when it changes or when an engine is plugged in. Several public entry points take
 * arguments but only return fixed values.
 */
package com.android.fluyt.sdk

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.inputmethod.EditorInfo

import com.android.fluyt.api.IFluytAssist
import com.android.fluyt.api.IRDataCollector
import com.android.fluyt.function.FunctionConfigManager
import com.android.fluyt.utils.EmulatorDetector
import com.android.fluyt.utils.SharedPreferenceHelper
import com.android.fluyt.utils.TLog
import com.android.fluyt.utils.Utility
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.counter_dp.CounterDPRecorder
import com.gold.miner.mania.StringFog
import com.r_dp.RDPHelper

object Fluyt {

    /**
     * Three-state consent; -1 means no decision has been stored, and getConsentStatus returns it
     * when the key is absent.
     */
    const val CONSENT_UNKNOWN = -1
    const val CONSENT_NOT_ALLOWED = 0
    const val CONSENT_ALLOWED = 1
    /**
     * Marks Int parameters and return values that should hold one of the three consent constants;
     * nothing in this object checks the value at runtime.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Consent

    /**
     * One preferences file is shared by consent, referrer, the first-run flag and the per-process
     * life counters.
     */
    private val PREF_FILENAME = StringFog.decrypt("")

    /**
     * Holds the FluytAssistWrapper built in initialize, not the raw assist passed in, and stays
     * null until initialize runs.
     */
    var assist: IFluytAssist? = null
        private set
    /**
     * Created lazily by the consent helpers and unconditionally by initialize; referrer and the
     * process-life helpers dereference it with !!, so they throw if neither has run.
     */
    var sPrefs: SharedPreferenceHelper? = null
    private var sMainHandler: Handler? = null
    var hostContext: Context? = null
        private set
    var fluytDataCollector: FluytDataCollector? = null
    var rDataCollector: IRDataCollector? = null
    var sProcessShortName: String? = null
    /**
     * Being a set, repeated spaces collapse to one entry; it is only read when pluginArmada runs.
     */
    private val mAutoCacheSpaces = HashSet<Int>()
    /**
     * Set by runAliveCheckThread so repeated initialize calls do not start a second loop.
     */
    private var aliveCheckStarted: Boolean = false
    var appCreateTime: Long = 0
    var startInitializeTime: Long = 0
    /**
     * These collections are replayed by pluginArmada; every key in mPendingRequests needs a
     * matching mInterruptTimes entry because the replay uses !!.
     */
    internal var mSourceInfoList: ArrayList<ArmadaSourceInfo> = ArrayList()
    internal var mArmadaClickInfoList: ArrayList<ArmadaClickInfo> = ArrayList()
    internal var mSwitchListeners: HashMap<Int, ISwitchListener> = HashMap()
    internal var mPendingRequests: HashMap<Int, LoadMaterialCallBack> = HashMap()
    internal var mInterruptTimes: HashMap<Int, Long> = HashMap()
    internal var mPopUpTemplates: HashMap<Int, String> = HashMap()
    /**
     * When not CONSENT_UNKNOWN, this value takes precedence over the stored preference at plug-in
     * time; allowPersonalizedMaterial does not write it.
     */
    internal var mAllowPersonalizedMaterial = CONSENT_UNKNOWN
    /**
     * Hold EmptyArmada and EmptyArmadaManager until pluginArmada swaps in the real engine and its
     * manager.
     */
    var armada: IArmada = EmptyArmada()
    var armadaManager: IArmadaManager = EmptyArmadaManager()
    /**
     * Captured when the object is first initialized and used as the base for every elapsed
     * duration; elapsedRealtime keeps counting through deep sleep.
     */
    var sProcessStartTime: Long = SystemClock.elapsedRealtime()
    var sProcessId: Int = android.os.Process.myPid()
    /**
     * Space id registered by pluginArmada as an internal embedded source with count 1, and queried
     * by recordFluytInit.
     */
    internal val PERSONAL_AD_TU = 3263

    /**
     * 获取同意状态
     */
    @Consent
    private fun getConsentStatus(): Int {
        // Lazy creation lets consent be read before initialize.
        if (sPrefs == null) {
            sPrefs = SharedPreferenceHelper(PREF_FILENAME)
        }
        return sPrefs!!.getInt(StringFog.decrypt(""), CONSENT_UNKNOWN)
    }

    /**
     * 设置同意状态
     */
    private fun setConsentStatus(@Consent status: Int) {
        if (sPrefs == null) {
            sPrefs = SharedPreferenceHelper(PREF_FILENAME)
        }
        sPrefs!!.setInt(StringFog.decrypt(""), status)
    }

    @JvmStatic
    fun recordRecommendApp(app: String) {
        //IGNORE
    }

    @JvmStatic
    fun removeRecommendApp(app: String) {
        //IGNORE
    }

    @JvmStatic
    fun addBlackRecommendApp(app: String) {
        //IGNORE
    }

    /**
     * Reads straight from sPrefs and throws NullPointerException if preferences have not been
     * created yet.
     */
    val referrer: String?
        get() {
            return sPrefs!!.getString(StringFog.decrypt(""))
        }

    /**
     * Call this in application#onCreate
     */
    @JvmStatic
    fun withApplicationOnCreate(application: Application) {
        try {
            // Wall-clock time of application creation, kept next to startInitializeTime.
            appCreateTime = System.currentTimeMillis()
        } catch (t: Throwable) {
            if (TLog.DBG) t.printStackTrace()
        }
    }

    fun isLSEnabled(): Boolean {
        //IGNORE
        return false
    }

    /**
     * Spaces added here start auto-caching only when pluginArmada next runs.
     */
    internal fun addAutoCacheSpace(space: Int) {
        mAutoCacheSpaces.add(space)
    }

    internal fun removeAutoCacheSpace(space: Int) {
        mAutoCacheSpaces.remove(space)
    }

    @JvmStatic
    fun enableLS(enable: Boolean) {
        //IGNORE
    }

    @JvmStatic
    fun initialize(context: Context, assist: IFluytAssist) {
        startInitializeTime = System.currentTimeMillis()
        // Only the application context is kept, so the singleton does not hold a shorter-lived
        // context.
        hostContext = context.applicationContext
        sProcessShortName = Utility.getCurrentProcessShortName(context);
        sPrefs = SharedPreferenceHelper(PREF_FILENAME)
        sMainHandler = Handler(context.mainLooper)
        // Placeholder so rDataCollector is non-null until it is replaced below, after the RDP
        // helper is initialized.
        rDataCollector = EmptyRDataCollector()
        val hourDP = HourlyDP()
        // The wrapper is exposed as assist, while the raw assist still feeds initializeDP and
        // every collector below.
        this.assist = FluytAssistWrapper(assist)
        (this.assist as FluytAssistWrapper).setHourDP(hourDP)
        assist.initializeDP(this.hostContext!!)
        // The collector and the wrapper share one HourlyDP instance.
        fluytDataCollector = FluytDataCollector(assist)
        fluytDataCollector!!.setHourDP(hourDP)
        CounterDPRecorder.init(hostContext, CounterDPAssist(assist, fluytDataCollector!!))

        val rdpAssist = RDPAssist(assist, fluytDataCollector!!)
        // The same RDPAssist instance is given to the helper singleton and to RDataCollector.
        RDPHelper.getInstance()!!.init(rdpAssist)
        rDataCollector = RDataCollector(rdpAssist)
        (rDataCollector as RDataCollector).registerRDataObservable(FirebaseRDP(assist))
        // Started before pluginArmada; it reports and resets the previous run's counters first.
        runAliveCheckThread()
        // pluginArmada depends on hostContext, assist and fluytDataCollector set above; it does
        // nothing without hostContext and throws on a null assist or collector.
        pluginArmada(Armada())
        // First-run flag: the flag is written before the thread starts, so emulator detection runs
        // once per stored preferences even if the check fails; its result is discarded here.
        if (!sPrefs!!.getBoolean(StringFog.decrypt(""), false)) {
            sPrefs!!.setBoolean(StringFog.decrypt(""), true)
            Thread(Runnable { EmulatorDetector.isRunOnEmulator(context) }).start()
        }
        // Runs after pluginArmada so the function checks query the real manager rather than the
        // placeholder.
        recordFluytInit()
    }

    private fun recordFluytInit() {
        val paramsMap = HashMap<String, Any?>()
        // Function states are stored as strings; the consent value from armada is stored as
        // returned.
        paramsMap[StringFog.decrypt("")] = armadaManager.isFunctionEnabled(PERSONAL_AD_TU, false).toString()
        paramsMap[StringFog.decrypt("")] = armadaManager.isFunctionEnabled(3241, false).toString()
        paramsMap[StringFog.decrypt("")] = armadaManager.isFunctionEnabled(3221, false).toString()
        paramsMap[StringFog.decrypt("")] = armadaManager.forbidFunctionForMemory().toString()
        paramsMap[StringFog.decrypt("")] = armada.allowPersonalizedMaterial()
        paramsMap[StringFog.decrypt("")] = (assist != null).toString()
        fluytDataCollector?.record(StringFog.decrypt(""), paramsMap)
    }

    @JvmStatic
    fun appendRExtras(params: Map<String, Any>) {
        //IGNORE
    }

    @JvmStatic
    fun onWindowShown() {
        //IGNORE
    }

    @JvmStatic
    fun onWindowHidden() {
        //IGNORE
    }

    @JvmStatic
    fun onStart(editorInfo: EditorInfo) {
        //IGNORE
    }

    @JvmStatic
    fun onFinish(editorInfo: EditorInfo) {
        //IGNORE
    }


    /**
     * Can be called again to swap engines, replaying every buffered collection onto the new
     * manager; with no hostContext it silently does nothing.
     */
    fun pluginArmada(armada: IArmada) {
        if (hostContext != null) {
            val dataCollector = ArmadaDataCollector(assist!!, fluytDataCollector!!)
            val armadaUtility = ArmadaUtility(assist!!)
            ArmadaInitializer.initialize(armada, hostContext!!, hostContext!!, dataCollector, armadaUtility)
            this.armada = armada
            armadaManager = armada.armadaManager
            this.armada.setDebugMode(assist!!.debugMode())
            // Precedence: in-memory consent first (which also rewrites the preference), then the
            // stored preference. Example: field -1, preference 0 → engine gets false and the
            // preference is left as is; both -1 → the engine's default is untouched.
            if (mAllowPersonalizedMaterial != CONSENT_UNKNOWN) {
                allowPersonalizedMaterial(mAllowPersonalizedMaterial == CONSENT_ALLOWED)
            } else {
                val consentStatus = getConsentStatus()
                if (consentStatus != CONSENT_UNKNOWN) {
                    this.armada.allowPersonalizedMaterial(consentStatus == CONSENT_ALLOWED)
                }
            }
            for (info in mSourceInfoList) {
                // Type 1 embedded, 2 popup, 3 strip, 4 incentive; any other value creates nothing
                // but still marks the space internal or external.
                when (info.sourceType) {
                    // embedded
                    1 -> {
                        if (info.size != null) {
                            armadaManager.createEmbeddedSource(
                                    info.space, info.count, info.size!!)
                        } else {
                            armadaManager.createEmbeddedSource(info.space, info.count)
                        }
                    }
                    // popup
                    2 -> {
                        if (info.size != null) {
                            armadaManager.createPopupSource(info.space, info.size!!)
                        } else {
                            armadaManager.createPopupSource(info.space)
                        }
                    }
                    3 -> armadaManager.createStripSource(info.space)
                    4 -> armadaManager.createIncentiveSource(info.space)
                }
                armadaManager.setInternalSpace(info.space, info.internal)
            }
            // Three fixed internal embedded spaces are registered after the buffered ones, each
            // with count 1.
            armadaManager.createEmbeddedSource(3221, 1)
            armadaManager.setInternalSpace(3221, true)
            armadaManager.createEmbeddedSource(3241, 1)
            armadaManager.setInternalSpace(3241, true)
            //personal
            armadaManager.createEmbeddedSource(PERSONAL_AD_TU, 1)
            armadaManager.setInternalSpace(PERSONAL_AD_TU, true)
            // Uses the parameter's manager, which is the same object assigned to armadaManager
            // above.
            for (space in mAutoCacheSpaces) {
                armada.armadaManager.startAutoCache(space)
            }
            for (info in mArmadaClickInfoList) {
                // A null or empty loaderType selects the overload without a loader; elements must
                // be non-null in both branches.
                if (!TextUtils.isEmpty(info.loaderType)) {
                    armada.armadaManager
                            .setClickableView(info.adSpace, info.loaderType!!, info.elements!!,
                                    info.canClickWholeView)
                } else {
                    armada.armadaManager
                            .setClickableView(info.adSpace, info.elements!!, info.canClickWholeView)
                }
            }
            for ((key, value) in mSwitchListeners) {
                armada.armadaManager.registerSwitchListener(key, value)
            }
            // Called only after every buffered switch listener is registered.
            armada.armadaManager.updateSwitches()
            for ((key, value) in mPendingRequests) {
                // A pending request without an interrupt time throws NullPointerException here.
                armada.armadaManager.requestMaterial(key, value, mInterruptTimes[key]!!)
            }
            val backupMaterialConfigs = assist!!.backupMaterialConfigs
            // Backup configs are optional; null or empty maps are skipped.
            if (backupMaterialConfigs != null && !backupMaterialConfigs.isEmpty()) {
                for ((key, value) in backupMaterialConfigs) {
                    armada.armadaManager.setBackupMaterialConfig(key, value)
                }
            }
            val backupFunctionConfigs = assist!!.backupFunctionConfigs
            if (backupFunctionConfigs != null && !backupFunctionConfigs.isEmpty()) {
                for ((key, value) in backupFunctionConfigs) {
                    armada.armadaManager.setBackupFunctionConfig(key, value)
                }
            }
            // Starts the function config update task on every plug-in.
            FunctionConfigManager.instance.startUpdateTask()
            for ((key, value) in mPopUpTemplates) {
                armada.armadaManager.setPopUpTemplate(key, value)
            }
        }
    }

    fun getPrefKey(prefix: String?, processName: String?): String {
        // Keys combine a prefix with the process name, so each process keeps its own counters in
        // the shared file.
        return String.format(StringFog.decrypt(""), prefix, processName)
    }

    private fun recordLastProcessLife(processName: String?) {
        // A zero start time means no previous run was recorded for this process name, so nothing
        // is reported.
        if (sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName)) == 0L) {
            return
        }
        val paramsMap = HashMap<String, Any?>()
        // Reports the previous run's four stored values before resetProcessLife overwrites them.
        paramsMap[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        paramsMap[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        paramsMap[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        paramsMap[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        fluytDataCollector?.record(StringFog.decrypt(""), paramsMap)
    }

    private fun resetProcessLife(processName: String?) {
        // Stores this process's start and zeroes the three accumulated values.
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName), sProcessStartTime)
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName), 0L)
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName), 0L)
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName), 0L)
    }

    fun setPluginLoadTime(plugin: String) {
        // The plugin name is formatted into the prefix; the value is milliseconds since process
        // start.
        val prefix = String.format(StringFog.decrypt(""), plugin)
        sPrefs!!.setLong(getPrefKey(prefix, sProcessShortName), SystemClock.elapsedRealtime() - sProcessStartTime)
    }

    private fun runAliveCheckThread() {
        if (aliveCheckStarted) {
            return
        }
        aliveCheckStarted = true
        // Order matters: reporting must read the old values before the reset clears them.
        recordLastProcessLife(sProcessShortName)
        resetProcessLife(sProcessShortName)
        // The loop never exits, so this thread runs for the life of the process.
        Thread(Runnable {
            var lastCheckTime = SystemClock.elapsedRealtime()
            while (true) {
                val now = SystemClock.elapsedRealtime()
                // Each pass overwrites the stored uptime, so after a kill the last written value
                // approximates how long the process lived.
                sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), sProcessShortName), now - sProcessStartTime)
                val gap = now - lastCheckTime
                // a long gap between checks means the process was suspended
                if (gap > 180000) {
                    sPrefs!!.addLong(getPrefKey(StringFog.decrypt(""), sProcessShortName), gap)
                    sPrefs!!.addLong(getPrefKey(StringFog.decrypt(""), sProcessShortName), 1L)
                }
                try {
                    // check more often early in the process life
                    if (now - sProcessStartTime < 10000) {
                        Thread.sleep(100L)
                    } else if (now - sProcessStartTime < 60000) {
                        Thread.sleep(1000L)
                    } else if (now - sProcessStartTime < 300000) {
                        Thread.sleep(5000L)
                    } else {
                        Thread.sleep(60000L)
                    }
                } catch (e: InterruptedException) {
                    // Interruption is only printed; the loop keeps running.
                    e.printStackTrace()
                }
                lastCheckTime = now
            }
        }).start()
    }

    /**
     * Always returns false.
     */
    @JvmStatic
    fun fluytShown(): Boolean {
        // Stub
        return false
    }

    /**
     * Always returns false; the overload below ignores its argument and returns false as well.
     */
    fun isShowAppLS(): Boolean {
        return false
    }

    @JvmStatic
    fun isShowAppLS(enable: Boolean): Boolean {
        //IGNORE
        return false
    }

    @JvmStatic
    fun destroy() {
        //IGNORE
    }

    @JvmStatic
    fun resetDefaultSetting() {
        //IGNORE
    }

    @JvmStatic
    fun addFunctionConfigAdSpace(adSpace: Int?) {
        FunctionConfigManager.instance.addAdSpace(adSpace)
    }

    @JvmStatic
    fun removeFunctionConfigAdSpace(adSpace: Int?) {
        FunctionConfigManager.instance.removeAdSpace(adSpace)
    }


    @JvmStatic
    fun onMaterialShow(space: Int?) {
        FunctionConfigManager.instance.onMaterialShow(space)
    }

    @JvmStatic
    fun isFunctionalShowable(function: Int?): Boolean {
        // A null function id throws NullPointerException at the !! before reaching the manager.
        return FunctionConfigManager.instance.isShowable(function!!)
    }

    @JvmStatic
    fun isFunctionalShowable(function: Int?, showInternal: Boolean): Boolean {
        return FunctionConfigManager.instance.isShowable(function!!, showInternal)
    }

    fun isLSAutoOn(): Boolean {
        //IGNORE
        return false
    }

    @JvmStatic
    fun allowPersonalizedMaterial(allowed: Boolean) {
        // The choice is persisted before being forwarded, so a call made before pluginArmada still
        // reaches the real engine via getConsentStatus at plug-in time.
        if (allowed) {
            setConsentStatus(CONSENT_ALLOWED)
        } else {
            setConsentStatus(CONSENT_NOT_ALLOWED)
        }
        // Before pluginArmada this goes to the placeholder engine.
        armada.allowPersonalizedMaterial(allowed)
    }

}

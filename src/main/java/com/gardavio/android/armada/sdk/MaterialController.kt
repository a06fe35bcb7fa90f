/*
 * Keeps, for one ad unit, the live material loaders and the ordered groups of loaders built from a
 * config, and drives one MaterialRequest through them. startSession or bindSession stores the
 * request and posts scheduleShow to a private handler thread. There, reloadMaterials rebuilds
 * groups from either the local config store or a JSON config, and startLoading asks for remote
 * parameters. If shouldReload reports the config as stale or paused, the request waits for
 * updateConfig, retryLoad or onLoadError; otherwise showLoaded starts the groups. Groups then call
 * back so the controller can start the next group, or report success or failure through notifyNoAd
 * and notifyState.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.ResultRecorder
import com.gardavio.android.armada.http.AdConfig2
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.loader.BaseMaterialLoader
import com.gardavio.android.armada.loader.Source1MaterialLoader
import com.gardavio.android.armada.loader.Source2MaterialLoader
import com.gardavio.android.armada.loader.Source3MaterialLoader
import com.gardavio.android.armada.loader.Source4MaterialLoader
import com.gardavio.android.armada.loader.Source5MaterialLoader
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.ArmadaConfigStore
import com.gardavio.android.armada.utility.Clock
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.resource.ui.core.CoreHelper
import com.gold.miner.mania.StringFog
import com.google.gson.Gson
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * 每个广告 unit 对应的材料控制器。
 */
abstract class MaterialController protected constructor(
    private var adSpec: AdContext
) {

    /**
     * Holds the shared group separator and the factory for the background handler.
     */
    companion object {
        /**
         * Placed between serialized group strings in joinedNames.
         */
        private val separator = StringFog.decrypt("")

        private object HandlerThreadFactory {
            // Starts a new HandlerThread and returns a Handler on its looper. It is reached only
            // through the lazy handler field, so all tasks posted by one controller run one after
            // another on that single thread.
            fun createHandler(): Handler = HandlerThread(StringFog.decrypt("")).apply { start() }.let { Handler(it.looper) }
        }
    }

    /**
     * Ordered groups: non-serial groups first, then serial (pending) ones, rebuilt by each
     * reloadMaterials. Position matters: notifySourceShown and showNextSource advance to index +
     * 1, and collectMaterials stamps each material with its group index.
     */
    private var sources = ArrayList<AdCacheGroup>()
    private val pendingSources = ArrayList<AdCacheGroup>()

    /**
     * Null until registerLoaderTypes or setLoaderTypes runs. While null, findOrCreateLoader can
     * only reuse existing loaders, and new sessions do not schedule a show.
     */
    private var loaderTypes: Set<IMaterialLoaderType>? = null

    /**
     * Every live loader across all groups. reloadMaterials replaces the whole list rather than
     * editing it in place.
     */
    private var loaders = CopyOnWriteArrayList<BaseMaterialLoader>()
    /**
     * adConfigId of the last parsed config, compared with the remote value in shouldReload and
     * collectMaterials. clearAll resets it to 0.
     */
    private var configVersion = 0
    /**
     * Head-bidding flag from the last config. While false, joinedNames returns null.
     */
    private var configEnabled = false
    /**
     * Passed to the auto-cache policy whenever it is reapplied.
     */
    private var suspended = false
    /**
     * Guards startLoading so only one parameter load runs at a time. The retryLoad, onLoadError
     * and updateConfig tasks clear it.
     */
    private var loading = false
    /**
     * Set when no config exists or parsing fails; it forces shouldReload to true until a config
     * parses.
     */
    private var paused = false

    /**
     * Sized by the unit's ad count, cleared on each new session, and handed to every group's
     * collectItems.
     */
    private var dedupFilter: MaterialDedupFilter = MaterialDedupFilter(adSpec.adCount())
    /**
     * Request id shared by the start and response SSP reports of one load.
     */
    private var sspId: String? = null
    /**
     * Set when groups start loading; reportResponse uses it to compute responseTime.
     */
    private var requestStartTime = 0L
    /**
     * The current session. Callbacks from groups are ignored unless this session is still loading.
     */
    private var request: MaterialRequest? = null
    /**
     * Records, per loader, which view elements are clickable, as parsed from the config.
     */
    private val eventHub: ResultRecorder = ResultRecorder()

    private val handler by lazy { HandlerThreadFactory.createHandler() }
    /**
     * Created on first use, so building the controller does not touch the config loader.
     */
    private val loadController by lazy {
        createLoadController()
    }

    internal fun createLoadController(): MaterialConfigLoader {
        return MaterialConfigLoader(this, ArmadaManager.sFunctionConfigUpdater)
    }

    fun getAdSpec(): AdContext {
        return adSpec
    }

    fun setAdSpec(value: AdContext) {
        adSpec = value
    }

    fun setConfigVersion(value: Int) {
        configVersion = value
    }

    fun getConfigVersion(): Int {
        return configVersion
    }

    fun setLoaders(value: CopyOnWriteArrayList<BaseMaterialLoader>) {
        loaders = value
    }

    fun getLoaders(): CopyOnWriteArrayList<BaseMaterialLoader> {
        return loaders
    }

    fun getEventHub(): ResultRecorder {
        return eventHub
    }

    fun setDedupFilter(value: MaterialDedupFilter) {
        dedupFilter = value
    }

    fun getDedupFilter(): MaterialDedupFilter {
        return dedupFilter
    }

    /**
     * Returns an empty array while no loader types are registered.
     */
    fun getLoaderTypeNames(): JSONArray {
        val array = JSONArray()
        loaderTypes?.forEach {
            array.put(it.getTypeName())
        }
        return array
    }

    /**
     * Largest getMaxWaitTime over all loaders, or 0 when there are none. For example, waits of
     * 300, 1200 and 0 give 1200.
     */
    fun maxLoadedTime(): Long {
        var maxTime = 0L
        loaders.forEach {
            val waitTime = it.getMaxWaitTime()
            if (waitTime > maxTime) {
                maxTime = waitTime
            }
        }
        return maxTime
    }

    /**
     * Counts cached items only in Source3 loaders; other loader kinds add nothing.
     */
    fun sumReadyCount(): Int {
        var count = 0
        loaders.forEach {
            if (it is Source3MaterialLoader) {
                count += it.getCachedCount()
            }
        }
        return count
    }

    /**
     * Smallest positive getMaxRequestTime among Source3 loaders, ignoring values of 0 or less. For
     * example, 0, 500 and 200 give 200. Returns Long.MAX_VALUE when no loader qualifies.
     */
    fun minExpireTime(): Long {
        var expireTime = Long.MAX_VALUE
        loaders.forEach {
            if (it is Source3MaterialLoader) {
                val requestTime = it.getMaxRequestTime()
                if (requestTime > 0L && requestTime < expireTime) {
                    expireTime = requestTime
                }
            }
        }
        return expireTime
    }


    /**
     * Returns null unless head bidding is on. Otherwise it joins the non-empty serialized strings
     * of the groups in order, giving an empty string when none has any.
     */
    fun joinedNames(): String? {
        if (!configEnabled) {
            return null
        }
        val content = ArrayList<String>()
        sources.forEach {
            val serialized = it.serializeItems()
            if (!TextUtils.isEmpty(serialized)) {
                content.add(serialized!!)
            }
        }
        var merged = ""
        content.forEachIndexed { index, part ->
            merged += part
            // The separator goes only between parts: parts A, B and C become A, sep, B, sep, C,
            // with nothing after C.
            if (index < content.size - 1) {
                merged += separator
            }
        }
        return merged
    }

    /**
     * Only the first call that finds a host context stores the types. With no context, nothing is
     * stored, so a later call can still register. Loader initialization runs on the handler
     * thread. A request that started before registration skipped scheduleShow, so it is scheduled
     * here.
     */
    fun registerLoaderTypes(types: Set<IMaterialLoaderType>) {
        val context = ArmadaManager.sHostContext
        if (loaderTypes != null) {
            return
        }
        if (context != null) {
            loaderTypes = types
            handler.post {
                LoaderInitializer.initAll(context, this@MaterialController, types)
            }
            if (request?.isLoading == true) {
                scheduleShow(context)
            }
            paused = false
        }
    }

    fun setLoaderTypes(types: Set<IMaterialLoaderType>) {
        loaderTypes = types
    }

    /**
     * True when paused, or when the remote version is positive and differs from configVersion. For
     * example, remote 12 with configVersion 10 gives true; remote 0 leaves only paused deciding.
     * Callers treat true as "wait for or fail on the parameter load" rather than showing.
     */
    private fun shouldReload(): Boolean {
        val remoteVersion = loadController.getFunctionInt(adSpec.unitId())
        return paused || (remoteVersion > 0 && remoteVersion != configVersion)
    }

    /**
     * Skipped when the local config store is the source, or when a parameter load is already
     * running. Completion arrives through updateConfig, retryLoad or onLoadError.
     */
    protected fun startLoading() {
        if (loadController.usesLocalConfig) {
            return
        }
        if (loading) {
            return
        }
        loading = true
        loadController.loadParams()
    }

    /**
     * Acts only while a request is loading and still waiting. It rebuilds the groups, then fails
     * with code 8001 if the config is still paused or there is no host context; otherwise it
     * starts the groups. The loading flag is cleared in every case.
     */
    fun retryLoad() {
        handler.post {
            if (hasActiveSession() && shouldReload()) {
                reloadMaterials()
                val context = ArmadaManager.sHostContext
                if (paused || context == null) {
                    ErrorCodeRegistry.putConfig(adSpec.unitId(), 8001)
                    request?.onFailure(false)
                    MaterialTracker.getMaterialTracker(adSpec.unitId())?.let { tracker ->
                        tracker.errorTime = System.currentTimeMillis()
                        tracker.errorReason = StringFog.decrypt("")
                        if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                            ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                        }
                    }
                } else {
                    showLoaded(context)
                }
            }
            loading = false
        }
    }

    /**
     * Unlike retryLoad, this does not rebuild the groups. It records the given code and fails the
     * waiting request, then clears the loading flag.
     */
    fun onLoadError(errorCode: Int) {
        handler.post {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.logInfo(adSpec, StringFog.decrypt(""))
            }
            if (hasActiveSession() && shouldReload()) {
                ErrorCodeRegistry.putConfig(adSpec.unitId(), errorCode)
                request?.onFailure(false)
                MaterialTracker.getMaterialTracker(adSpec.unitId())?.let { tracker ->
                    tracker.errorTime = System.currentTimeMillis()
                    tracker.errorReason = StringFog.decrypt("")
                    if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                        ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                    }
                }
            }
            loading = false
        }
    }


    /**
     * First reuses a loader already matching type and placement, refreshing its load index and
     * search id. Otherwise it builds one from the first registered type with that name that
     * canWork and either needs no placement or has one. Returns null when no types are registered,
     * there is no host context, or nothing matches.
     */
    fun findOrCreateLoader(type: String, placement: String?, loadIndex: Int, searchId: String?): BaseMaterialLoader? {
        var existing: BaseMaterialLoader? = null
        for (loader in loaders) {
            if (loader.matchesPlacement(type, placement)) {
                existing = loader
                break
            }
        }
        if (existing != null) {
            existing.updateLoadIndex(loadIndex)
            existing.setSearchId(searchId)
            return existing
        }
        val registry = loaderTypes ?: return null
        val context = ArmadaManager.sHostContext
        if (context == null) {
            return null
        }
        var created: BaseMaterialLoader? = null
        for (next in registry) {
            val matches = next.getTypeName() == type && next.canWork()
            // A type that needs a placement is skipped when the placement is null or empty.
            if (matches && (!next.needPlacement() || !TextUtils.isEmpty(placement))) {
                LoaderInitializer.initType(context, next)
                // A null placement is passed to the load implementation as an empty string.
                val loadImpl = next.createLoadImpl(adSpec.unitId(), placement ?: "", adSpec.loadExtras())
                created = createLoader(next.getSourceType(), adSpec, loadImpl, placement, loadIndex)
                created?.setSearchId(searchId)
                break
            }
        }
        return created
    }

    /**
     * Maps the source-type constant to its loader class. Any other value returns null, and
     * findOrCreateLoader then yields no loader.
     */
    fun createLoader(type: Int, adSpec: AdContext, adImpl: LoadImpl, placement: String?, loadIndex: Int): BaseMaterialLoader? {
        var loader: BaseMaterialLoader? = null
        when (type) {
            ArmadaManager.SOURCE_EMBEDDED -> loader = Source1MaterialLoader(adSpec, adImpl, placement, loadIndex)
            ArmadaManager.SOURCE_POPUP -> loader = Source2MaterialLoader(adSpec, adImpl, placement, loadIndex)
            ArmadaManager.SOURCE_STRIP -> loader = Source3MaterialLoader(adSpec, adImpl, placement, loadIndex)
            ArmadaManager.SOURCE_INCENTIVE -> loader = Source4MaterialLoader(adSpec, adImpl, placement, loadIndex)
            ArmadaManager.SOURCE_NOTIFICATION -> loader = Source5MaterialLoader(adSpec, adImpl, placement, loadIndex)
        }
        return loader
    }

    /**
     * Rebuilds groups and loaders from the local config store or the remote config, then swaps
     * them in. Loaders that the new config still uses are kept; the rest are destroyed.
     */
    private fun reloadMaterials() {
        if (loadController.usesLocalConfig) {
            // With no local group list, the current groups and loaders stay as they are.
            val groups = ArmadaConfigStore.getGroupList(adSpec.unitId()) ?: return
            val enabledSources = ArrayList<AdCacheGroup>()
            val pendingGroups = ArrayList<AdCacheGroup>()
            val reusedLoaders = ArrayList<BaseMaterialLoader>()
            for (group in groups) {
                val grouped = ArrayList<BaseMaterialLoader>()
                group.ids?.let { modules ->
                    for ((index, moduleName) in modules.withIndex()) {
                        // Modules with no loader are skipped, but the index still advances, so
                        // weights stay aligned with positions in ids.
                        val loader = findOrCreateLoader(moduleName, ArmadaConfigStore.getDefaultPlacement(moduleName), 0, null) ?: continue
                        // Loaders take part in head bidding only when it is on and their group is
                        // not serial.
                        loader.setEcpmReady(ArmadaConfigStore.headBidding && !group.serial)
                        group.weights?.let { values ->
                            loader.setDefaultEcpm(values[index])
                        }
                        (ArmadaConfigStore.autoCacheConfigs[adSpec.unitId()])?.let { cfg ->
                            loader.setLoadEnabled(cfg.supportAutoCacheTypes.contains(loader.loaderType))
                        }
                        grouped.add(loader)
                    }
                    reusedLoaders.addAll(grouped)
                    // A PrlAdCacheGroup is used only when the unit loads serially and the current
                    // request type is PRL.
                    val source = if (ArmadaConfigStore.isSerialLoad(adSpec.unitId()) && request?.requestType == MtrRqTp.PRL) {
                        PrlAdCacheGroup(adSpec, group.active, group.priority, this, grouped, getPriority())
                    } else {
                        AdCacheGroup(adSpec, group.preload, group.active, group.priority, this, grouped, getPriority(), ArmadaConfigStore.headBidding && !group.serial)
                    }
                    // Serial groups are marked pending and are put after all regular groups below.
                    source.pending = group.serial
                    if (!group.serial) {
                        enabledSources.add(source)
                    } else {
                        pendingGroups.add(source)
                    }
                }
            }
            // Old groups are released before the new list is built: regular groups first, then
            // pending ones.
            sources.forEach { it.release() }
            sources = ArrayList()
            sources.addAll(enabledSources)
            sources.addAll(pendingGroups)
            // Loaders not reused are destroyed. For example, old [A, B, C] with reused [A, C]
            // destroys B and leaves [A, C].
            loaders.removeAll(reusedLoaders)
            loaders.forEach { it.destroy() }
            loaders = CopyOnWriteArrayList(reusedLoaders)
            // The local path passes null to the hook and changes neither configVersion nor paused.
            onConfigLoaded(null)
            configEnabled = ArmadaConfigStore.headBidding
        } else {
            val settings = loadController.settings
            var config = settings?.getMaterialConfig(adSpec.unitId())
            val backup = loadController.settings?.getBackupMaterialConfig(adSpec.unitId())
            // An empty primary config falls back to the backup config, and the fallback is
            // recorded.
            if (TextUtils.isEmpty(config)) {
                recordStatus(StringFog.decrypt(""))
                config = backup
            }
            val enabledSources = ArrayList<AdCacheGroup>()
            val pendingGroups = ArrayList<AdCacheGroup>()
            val reusedLoaders = ArrayList<BaseMaterialLoader>()
            if (!TextUtils.isEmpty(config)) {
                // A non-zero embedded error code is registered, but parsing still goes on.
                val errorCode = DeviceInfoUtils.instance.parseNestedInt(config!!)
                if (errorCode != 0) {
                    ErrorCodeRegistry.putConfig(adSpec.unitId(), errorCode)
                }
                try {
                    val gson = Gson()
                    var adConfig: AdConfig2? = gson.fromJson(config, AdConfig2::class.java)
                    // The search id and head-bidding flag are read from the outer config, so they
                    // hold even when the payload is encoded.
                    val searchId = adConfig?.expTag
                    val extendEcpm = adConfig?.enableHeadBidding ?: false
                    // An encoded config replaces the plain one once decoded
                    if (adConfig != null && adConfig.enc) {
                        val encoded = adConfig.data
                        if (!TextUtils.isEmpty(encoded)) {
                            val decoded = CoreHelper.get(encoded!!)
                            if (decoded != null) {
                                // Characters at or below space are trimmed from both ends before
                                // parsing. If decoding returns null, the outer config is kept.
                                adConfig = gson.fromJson(decoded.trim { it <= ' ' }, AdConfig2::class.java)
                            }
                        }
                    }
                    val groups = adConfig?.infoList
                    val extraGroups = adConfig?.backupInfoList
                    // A missing config or group list wipes all loaders and groups, leaving the
                    // controller paused.
                    if (adConfig == null || groups == null) {
                        if (adConfig != null) {
                            recordStatus(StringFog.decrypt(""))
                        } else {
                            recordStatus(StringFog.decrypt(""))
                        }
                        clearAll()
                        return
                    }
                    // Main groups come first, then backup groups. With 3 main and 2 backup, count
                    // is 5, and indices 3 and 4 map to backup 0 and 1, marked serial.
                    val count = groups.size + (extraGroups?.size ?: 0)
                    for (index in 0 until count) {
                        val serial = index >= groups.size
                        val group = if (serial && extraGroups != null) extraGroups[index - groups.size] else groups[index]
                        val followPriority = group.followPriority
                        val autoRefill = group.autoRefill
                        val timeout = group.timeout
                        val grouped = ArrayList<BaseMaterialLoader>()
                        val modules = group.platformList
                        if (modules != null) {
                            for (module in modules) {
                                val moduleName = module.platform ?: continue
                                val placementId = module.platformId
                                // Duplicates inside one group are skipped. The same loader can
                                // still sit in several groups, because findOrCreateLoader returns
                                // the existing instance.
                                if (grouped.any { loader -> loader.matchesPlacement(moduleName, placementId) }) {
                                    continue
                                }
                                // The config id serves as the loader's load index.
                                val loader = findOrCreateLoader(moduleName, placementId, adConfig.adConfigId, searchId) ?: continue
                                // A cache time of 0 or less leaves the loader's expiry unchanged.
                                if (module.cacheTime > 0) {
                                    loader.setExpireMinutes(module.cacheTime)
                                }
                                loader.setImpressionLimit(module.interval, module.frequency)
                                loader.setClickLimit(module.clickInterval, module.clickFrequency)
                                loader.setNoFillLimit(module.noFillForbidTimes, module.noFillForbidHours)
                                var clickWholeView = false
                                val elements = ArrayList<MtrVElm>()
                                val clickViews = module.clickView
                                // A keyOne entry makes the whole view clickable and drops any
                                // elements already collected. Other entries map to elements, and
                                // unknown ones are ignored. Nothing is recorded for an empty list.
                                if (!clickViews.isNullOrEmpty()) {
                                    clickWholeView = false
                                    for (clickView in clickViews) {
                                        if (AdConfig2.PlatformConfig.keyOne.equals(clickView, true)) {
                                            clickWholeView = true
                                            elements.clear()
                                            break
                                        }
                                        parseMaterialType(clickView)?.let { elements.add(it) }
                                    }
                                    eventHub.putElements(loader, elements, clickWholeView)
                                }
                                loader.setEcpmReady(extendEcpm && !serial)
                                // A default eCPM is set only for head-bidding loaders in
                                // non-serial groups.
                                if (extendEcpm && !serial) {
                                    loader.setDefaultEcpm(module.furionEcpm)
                                }
                                loader.setLoadEnabled(module.rbParticipator)
                                grouped.add(loader)
                            }
                        }
                        reusedLoaders.addAll(grouped)
                        // Only serial loading with a PRL request gets a PrlAdCacheGroup; both
                        // other branches build the same AdCacheGroup.
                        val source = if (adConfig.serialLoad) {
                            if (request?.requestType == MtrRqTp.PRL) {
                                PrlAdCacheGroup(adSpec, autoRefill, timeout, this, grouped, getPriority())
                            } else {
                                AdCacheGroup(adSpec, followPriority, autoRefill, timeout, this, grouped, getPriority(), extendEcpm && !serial)
                            }
                        } else {
                            AdCacheGroup(adSpec, followPriority, autoRefill, timeout, this, grouped, getPriority(), extendEcpm && !serial)
                        }
                        source.pending = serial
                        if (!serial) {
                            enabledSources.add(source)
                        } else {
                            pendingGroups.add(source)
                        }
                    }
                    // State is committed only after every group is built; a throw earlier goes to
                    // the catch, which clears everything instead.
                    configVersion = adConfig.adConfigId
                    configEnabled = extendEcpm
                    recordStatus(StringFog.decrypt(""))
                    sources.forEach { it.release() }
                    sources = ArrayList()
                    sources.addAll(enabledSources)
                    sources.addAll(pendingGroups)
                    loaders.removeAll(reusedLoaders)
                    loaders.forEach { it.destroy() }
                    loaders = CopyOnWriteArrayList(reusedLoaders)
                    onConfigLoaded(adConfig)
                    // A successful parse is the only place in the remote path that clears paused.
                    paused = false
                } catch (e: Throwable) {
                    e.printStackTrace()
                    if (ArmadaManager.sDebugMode) {
                        AppLog.instance.logWarn(adSpec, StringFog.decrypt("") + e.message)
                    }
                    clearAll()
                    recordStatus(StringFog.decrypt(""))
                }
            } else {
                // With neither a primary nor a backup config, groups stay untouched and the
                // controller is paused.
                paused = true
                recordStatus(StringFog.decrypt(""))
            }
        }
    }

    /**
     * Sends the status key with the unit id, on the internal or the regular data channel depending
     * on the unit.
     */
    private fun recordStatus(statusKey: String) {
        val payload = HashMap<String, Any>().apply {
            put(StringFog.decrypt(""), statusKey)
            put(StringFog.decrypt(""), adSpec.unitId())
        }
        if (adSpec.isInternal()) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), payload)
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), payload)
        }
    }

    /**
     * Resetting configVersion to 0 means any positive remote version now differs, and paused makes
     * shouldReload true on its own.
     */
    private fun clearAll() {
        loaders.forEach { it.destroy() }
        loaders.clear()
        sources.forEach { it.release() }
        sources.clear()
        configVersion = 0
        paused = true
    }

    /**
     * A null config is stored as an empty JSON object ("{}"), and the auto-cache policy is
     * reapplied from the new value.
     */
    private fun setConfig(config: String?) {
        val payload = config ?: JSONObject().toString()
        loadController.settings?.setMaterialConfig(adSpec.unitId(), payload)
        applyAutoCacheConfig()
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logInfo(adSpec, StringFog.decrypt("") + payload)
        }
    }

    /**
     * Returns null for null and for any key not listed, so that click view is skipped.
     */
    private fun parseMaterialType(value: String?): MtrVElm? {
        return when (value) {
            AdConfig2.PlatformConfig.keyTwo -> MtrVElm.CTA
            AdConfig2.PlatformConfig.keyThree -> MtrVElm.MV
            AdConfig2.PlatformConfig.keyFour -> MtrVElm.TT
            AdConfig2.PlatformConfig.keyFive -> MtrVElm.DCRT
            AdConfig2.PlatformConfig.keySix -> MtrVElm.IC
            else -> null
        }
    }

    /**
     * Repeated calls do nothing; the policy is reapplied only when the suspended state actually
     * changes.
     */
    fun pause() {
        if (!suspended) {
            suspended = true
            applyAutoCacheConfig()
        }
    }

    /**
     * Mirror of pause: reapplies the policy only on the change back from suspended.
     */
    fun resume() {
        if (suspended) {
            suspended = false
            applyAutoCacheConfig()
        }
    }

    /**
     * Stores the new config, then, like retryLoad, rebuilds and shows or fails a waiting request.
     * The loading flag is always cleared.
     */
    fun updateConfig(config: String?) {
        handler.post {
            setConfig(config)
            if (hasActiveSession() && shouldReload()) {
                reloadMaterials()
                val context = ArmadaManager.sHostContext
                if (paused || context == null) {
                    ErrorCodeRegistry.putConfig(adSpec.unitId(), 8001)
                    request?.onFailure(false)
                    MaterialTracker.getMaterialTracker(adSpec.unitId())?.let { tracker ->
                        tracker.errorTime = System.currentTimeMillis()
                        tracker.errorReason = StringFog.decrypt("")
                        if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                            ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                        }
                    }
                } else {
                    showLoaded(context)
                }
            }
            loading = false
        }
    }

    /**
     * Does nothing without a host context. It prefers the store's auto-cache config when that is
     * enabled and present, and otherwise parses the stored material config. Parse errors are
     * printed and ignored.
     */
    fun applyAutoCacheConfig() {
        val context = ArmadaManager.sHostContext ?: return
        if (ArmadaConfigStore.isAutoCacheEnabled(adSpec.unitId()) && ArmadaConfigStore.autoCacheConfigs.containsKey(adSpec.unitId())) {
            ArmadaConfigStore.autoCacheConfigs[adSpec.unitId()]?.let { config ->
                AutoCacheManager.obtainInstance().setPolicy(context, adSpec.unitId(), AutoCacheSchedule(config), suspended)
            }
        } else {
            val settings = loadController.settings
            val config = settings?.getMaterialConfig(adSpec.unitId())
            if (!TextUtils.isEmpty(config)) {
                try {
                    val model: AdConfig2 = Gson().fromJson(config, AdConfig2::class.java)
                    AutoCacheManager.obtainInstance().setPolicy(context, adSpec.unitId(), AutoCacheSchedule(model), suspended)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * If the current request is still loading, it takes the new callback and is returned; the new
     * session and its timeout are not used. Otherwise the old request is cancelled and the new one
     * is timed, stored and given a fresh dedup state. A show is scheduled only once loader types
     * exist.
     */
    fun startSession(context: Context, session: MaterialRequest, timeoutMillis: Long = 0L): MaterialRequest {
        var result = session
        val current = request
        if (current != null) {
            if (current.isLoading) {
                current.callback = session.callback
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.logInfo(adSpec, StringFog.decrypt(""))
                }
                return current
            } else {
                current.cancel()
                session.startTimeout(timeoutMillis)
                request = session
                dedupFilter.clear()
            }
        } else {
            session.startTimeout(timeoutMillis)
            request = session
            dedupFilter.clear()
        }
        if (loaderTypes != null) {
            scheduleShow(context)
        }
        return result
    }

    fun start(context: Context, session: MaterialRequest): MaterialRequest {
        return startSession(context, session, 0L)
    }

    /**
     * Like startSession but starts no timeout and keeps the dedup filter. A session offered while
     * another is loading is dropped.
     */
    fun bindSession(context: Context, session: MaterialRequest) {
        val current = request
        if (current != null) {
            if (current.isLoading) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.logInfo(adSpec, StringFog.decrypt(""))
                }
                return
            } else {
                current.cancel()
                request = session
            }
        } else {
            request = session
        }
        if (loaderTypes != null) {
            scheduleShow(context)
        }
    }


    /**
     * Rebuilding and starting the parameter load come before the staleness check, so a stale
     * config waits for the load result instead of showing.
     */
    private fun scheduleShow(context: Context) {
        handler.post {
            reloadMaterials()
            startLoading()
            if (shouldReload()) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.logInfo(adSpec, StringFog.decrypt(""))
                }
                return@post
            }
            showLoaded(context)
        }
    }

    private fun hasActiveSession(): Boolean {
        return request?.isLoading == true
    }

    /**
     * Reports the group count, then starts group 0 and every pending group. Later regular groups
     * start only through notifySourceShown or showNextSource. With no groups, code 8003 is set
     * unless an earlier config error code exists, and the request fails.
     */
    private fun showLoaded(context: Context) {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logInfo(adSpec, StringFog.decrypt(""))
        }
        request?.onSourceLoaded(sources.size)
        if (sources.isNotEmpty()) {
            recordRequestStart()
            val primary = sources[0]
            primary.startLoad(context, request?.isPaused ?: false, request?.requestType ?: MtrRqTp.RT, request?.params)
            request?.incrementRetry()
            for (candidate in sources) {
                if (candidate.pending) {
                    candidate.startLoad(context, request?.isPaused ?: false, request?.requestType ?: MtrRqTp.RT, request?.params)
                }
            }
            // An extra event is recorded when the first group already holds items.
            if (primary.getItemCount() > 0) {
                val payload = HashMap<String, Any>().apply {
                    put(StringFog.decrypt(""), adSpec.unitId())
                }
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), payload)
            }
        } else {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.logError(adSpec, StringFog.decrypt(""))
            }
            if (ErrorCodeRegistry.getConfigErrorCode(adSpec.unitId()) == 0) {
                ErrorCodeRegistry.putConfig(adSpec.unitId(), 8003)
            }
            request?.onFailure(false)
            MaterialTracker.getMaterialTracker(adSpec.unitId())?.let { tracker ->
                tracker.errorTime = System.currentTimeMillis()
                tracker.errorReason = StringFog.decrypt("")
                if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                    ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                }
            }
        }
    }

    /**
     * A fresh id is made on first use or when refresh is set, so each request start gets a new id
     * that its response report reuses.
     */
    private fun getSspId(refresh: Boolean): String? {
        if (sspId == null || refresh) {
            sspId = DeviceInfoUtils.createRequestId(adSpec.unitId())
        }
        return sspId
    }

    /**
     * Marks the start time and sends a type 1 report carrying the unit's ad count.
     */
    private fun recordRequestStart() {
        requestStartTime = Clock.now()
        val ssp = SSPInfo(1, adSpec.unitId(), 0, getSspId(true) ?: "", StringFog.decrypt(""), null, null)
        ssp.adn = adSpec.adCount()
        ssp.sendSSP()
    }

    /**
     * Sends a type 2 report with the given count. responseTime is the difference between two
     * Clock.now() readings, for example 1350 minus 1000 gives 350, and is omitted when no start
     * was recorded.
     */
    private fun reportResponse(adn: Int) {
        val ssp = SSPInfo(2, adSpec.unitId(), 0, getSspId(false) ?: "", StringFog.decrypt(""), null, null)
        ssp.adn = adn
        if (requestStartTime > 0L) {
            ssp.responseTime = Clock.now() - requestStartTime
        }
        ssp.sendSSP()
    }

    /**
     * Only the current, still-loading request with at least one group triggers an async reload of
     * every group.
     */
    fun onSessionChanged(callback: MaterialRequest) {
        if (callback === request && request?.isLoading == true && sources.isNotEmpty()) {
            for (source in sources) {
                source.reloadAsync()
            }
        }
    }

    /**
     * Cancels any pending fallback first. Units wanting more than one ad use notifyState.
     * Otherwise a ready regular group wins. A ready serial group counts only when no regular group
     * is in flight. Any group still in flight means wait. With none, the request fails.
     */
    private fun notifyNoAd(keepFailure: Boolean) {
        var hasSerialInFlight = false
        var hasSerialReady = false
        handler.removeCallbacks(fallbackTask)
        if (adSpec.adCount() > 1) {
            notifyState(keepFailure)
            return
        }
        var hasRegularInFlight = false
        var hasRegularReady = false
        var regularGroup: AdCacheGroup? = null
        var serialGroup: AdCacheGroup? = null
        for (source in sources) {
            if (source.pending) {
                if (source.pickLoadable()) {
                    hasSerialReady = true
                    serialGroup = source
                } else if (source.running) {
                    hasSerialInFlight = true
                }
                continue
            }
            if (source.pickLoadable()) {
                hasRegularReady = true
                regularGroup = source
                continue
            }
            if (source.running) {
                hasRegularInFlight = true
            }
        }
        val activeRequest = request
        if (hasRegularReady) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.logError(adSpec, StringFog.decrypt(""))
            }
            if (activeRequest != null) {
                // The chosen group's position in sources is reported along with its item count and
                // selection.
                activeRequest.reportFinish(keepFailure, false, sources.indexOf(regularGroup!!), regularGroup.getItemCount(), regularGroup.selectedPosition, regularGroup.selectedName ?: "")
                reportResponse(1)
                return
            }
            reportResponse(1)
            return
        }
        if (!hasRegularInFlight && hasSerialReady) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.logError(adSpec, StringFog.decrypt(""))
            }
            if (activeRequest != null) {
                activeRequest.reportFinish(keepFailure, true, sources.indexOf(serialGroup!!), serialGroup.getItemCount(), serialGroup.selectedPosition, serialGroup.selectedName ?: "")
                reportResponse(1)
                return
            }
            reportResponse(1)
            return
        }
        if (hasRegularInFlight || hasSerialInFlight) {
            return
        }
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logError(adSpec, StringFog.decrypt(""))
        }
        // FBD only when every loader reports busy; otherwise plain no-fill
        var allBusy = true
        // With no loaders at all, allBusy stays true and FBD is recorded.
        for (candidate in loaders) {
            if (!candidate.isBusy()) {
                allBusy = false
                break
            }
        }
        if (!allBusy) {
            ErrorCodeRegistry.putErrorCode(adSpec.unitId(), MtrErCd.NF)
        } else {
            ErrorCodeRegistry.putErrorCode(adSpec.unitId(), MtrErCd.FBD)
        }
        activeRequest?.onFailure(keepFailure)
        MaterialTracker.getMaterialTracker(adSpec.unitId())?.let { tracker ->
            tracker.errorTime = System.currentTimeMillis()
            tracker.errorReason = StringFog.decrypt("")
            if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
            }
        }
    }

    /**
     * Sums available items over all groups. For example, with ad count 3: 3 or more succeeds and
     * reports 3; 2 while any group runs waits; 2 with none running succeeds and reports 2; 0 with
     * none running fails; 0 while running waits.
     */
    fun notifyState(keepFailure: Boolean) {
        var serialReady = 0
        var serialLoading = false
        var regularReady = 0
        var regularLoading = false
        for (source in sources) {
            if (source.pending) {
                serialReady += source.countAvailable()
                serialLoading = serialLoading or source.running
            } else {
                regularReady += source.countAvailable()
                regularLoading = regularLoading or source.running
            }
        }
        val total = serialReady + regularReady
        if (total >= adSpec.adCount()) {
            request?.onSuccess()
            reportResponse(adSpec.adCount())
            return
        }
        if (total > 0) {
            if (serialLoading || regularLoading) return
            request?.onSuccess()
            reportResponse(total)
        } else if (!serialLoading && !regularLoading) {
            request?.onFailure(keepFailure)
            MaterialTracker.getMaterialTracker(adSpec.unitId())?.let { tracker ->
                tracker.errorTime = System.currentTimeMillis()
                tracker.errorReason = StringFog.decrypt("")
                if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                    ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                }
            }
        }
    }

    /**
     * Ignored for groups no longer in sources or when the request is not loading.
     */
    fun notifySourceUpdate(source: AdCacheGroup) {
        val index = sources.indexOf(source)
        if (index >= 0 && request?.isLoading == true) {
            request?.reportResult(source.pending, index, source.getItemCount(), source.selectedIndex, source.selectedType)
        }
    }

    /**
     * Turns a group's no-fill into the shared outcome check, but only for a current group of a
     * loading request.
     */
    fun scheduleSource(source: AdCacheGroup, keepFailure: Boolean) {
        val index = sources.indexOf(source)
        if (index >= 0 && request?.isLoading == true) {
            notifyNoAd(keepFailure)
        }
    }

    /**
     * After a regular group shows, the next regular group starts at once if it exists and has not
     * started. Otherwise fallbackTask runs after the group's timeout in seconds, for example 5
     * gives 5000 ms. Pending groups and inactive requests are ignored.
     */
    fun notifySourceShown(source: AdCacheGroup) {
        val index = sources.indexOf(source)
        val context = ArmadaManager.sHostContext
        val session = request
        if (index < 0 || session == null || !session.isLoading || source.pending || context == null) {
            return
        }
        if (index >= sources.size - 1) {
            handler.postDelayed(fallbackTask, source.timeout * 1000L)
            return
        }
        val next = sources[index + 1]
        if (next.pending || next.hasStarted()) {
            handler.postDelayed(fallbackTask, source.timeout * 1000L)
            return
        }
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logInfo(adSpec, StringFog.decrypt(""))
        }
        next.startLoad(context, session.isPaused, session.requestType, session.params)
        session.incrementRetry()
    }

    /**
     * Starts the next regular group if it has not started; when there is none, the outcome check
     * runs instead.
     */
    fun showNextSource(source: AdCacheGroup, keepFailure: Boolean) {
        val index = sources.indexOf(source)
        val context = ArmadaManager.sHostContext
        val session = request
        if (index < 0 || session == null || !session.isLoading || context == null) {
            return
        }
        var loaded = false
        if (index < sources.size - 1) {
            val next = sources[index + 1]
            if (!next.pending && !next.hasStarted()) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.logInfo(adSpec, StringFog.decrypt(""))
                }
                next.startLoad(context, session.isPaused, session.requestType, session.params)
                session.incrementRetry()
                loaded = true
            }
        }
        if (!loaded) {
            notifyNoAd(keepFailure)
        }
    }

    /**
     * A serial group finishing without keepFailure asks for more only if no regular group is still
     * running. Any other finish always asks.
     */
    fun finishSource(source: AdCacheGroup, keepFailure: Boolean) {
        val index = sources.indexOf(source)
        val session = request
        if (index < 0 || session == null || !session.isLoading) {
            return
        }
        if (source.pending && !keepFailure) {
            var blockedByRegular = false
            for (candidate in sources) {
                if (!candidate.pending && candidate.running) {
                    blockedByRegular = true
                    break
                }
            }
            if (!blockedByRegular) {
                session.notifyMoreMaterial()
            }
        } else {
            session.notifyMoreMaterial()
        }
    }

    /**
     * Searches groups in order and returns the first loaded material, or null.
     */
    fun findFirstSource(): BaseMaterial? {
        for (source in sources) {
            source.getFirstLoaded()?.let { return it }
        }
        return null
    }

    fun hasPendingSource(): Boolean {
        for (source in sources) {
            if (source.pickLoadable()) {
                return true
            }
        }
        return false
    }

    /**
     * Returns an empty list while the remote version is non-zero and differs from configVersion.
     * Otherwise each group in a snapshot is asked for the remaining count. For example, with limit
     * 3, group 0 gives 2 and group 1 is asked for 1. Each material is stamped with pending state,
     * group count and group index.
     */
    protected fun collectMaterials(context: Context, limit: Int): List<BaseMaterial> {
        val collected = ArrayList<BaseMaterial>()
        val remoteVersion = loadController.getFunctionInt(adSpec.unitId())
        if (remoteVersion != 0 && remoteVersion != configVersion) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.logError(adSpec, StringFog.decrypt("") + configVersion + StringFog.decrypt("") + remoteVersion + StringFog.decrypt(""))
            }
        } else {
            val snapshotSources = ArrayList(sources)
            val total = snapshotSources.size
            for (index in 0 until total) {
                val source = snapshotSources[index]
                val picked = source.collectItems(context, limit - collected.size, eventHub, dedupFilter)
                for (material in picked) {
                    material.fromSsp = source.pending
                    material.statusCode = total
                    material.errorCode = index
                }
                collected.addAll(picked)
                if (collected.size >= limit) {
                    break
                }
            }
        }
        val serialized = joinedNames()
        // The joined group names are attached even when head bidding is off, in which case the tag
        // is null.
        collected.forEach { it.setSspTag(serialized) }
        return collected
    }

    /**
     * Cancels the current request and clears every loader listener, but keeps the request
     * reference.
     */
    fun detachSession() {
        request?.let { current ->
            current.cancel()
            loaders.forEach { loader ->
                loader.setListenerAsync(null)
            }
        }
    }

    /**
     * Adds getMinEcpm over all loaders; an empty list gives 0.
     */
    fun countMaterials(): Int {
        var total = 0
        for (loader in loaders) {
            total += loader.getMinEcpm()
        }
        return total
    }

    /**
     * Adds cached counts into slots 0 to 3 by loader class, so the array needs at least four
     * entries. Source5 loaders are not counted.
     */
    fun countByType(counts: IntArray) {
        for (loader in loaders) {
            val count = loader.getCachedCount()
            when (loader) {
                is Source1MaterialLoader -> counts[0] += count
                is Source3MaterialLoader -> counts[1] += count
                is Source2MaterialLoader -> counts[2] += count
                is Source4MaterialLoader -> counts[3] += count
            }
        }
    }

    /**
     * Destroys the Source3 loader with the smallest positive getMaxRequestTime; nothing happens
     * when none qualifies.
     */
    fun cancelLongestMaterial() {
        var longest = Long.MAX_VALUE
        var selected: BaseMaterialLoader? = null
        for (loader in loaders) {
            if (loader is Source3MaterialLoader) {
                val requestTime = loader.getMaxRequestTime()
                if (requestTime > 0L && requestTime < longest) {
                    longest = requestTime
                    selected = loader
                }
            }
        }
        selected?.destroy()
    }

    /**
     * Passed to every group built; subclasses may override it.
     */
    protected open fun getPriority(): Int = 1

    /**
     * Called after each successful rebuild, with null from the local-config path.
     */
    internal open fun onConfigLoaded(config: AdConfig2?) {
    }

    internal fun getLoadControllerInstance(): MaterialConfigLoader {
        return loadController
    }

    /**
     * Posted by notifySourceShown and removed at the start of notifyNoAd. It runs the outcome
     * check. If the request is still loading afterwards, for example because groups were still in
     * flight, it forces a no-fill failure.
     */
    private val fallbackTask = Runnable {
        val session = request
        if (session == null || !session.isLoading) {
            return@Runnable
        }
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.logWarn(adSpec, StringFog.decrypt(""))
        }
        notifyNoAd(false)
        val activeSession = request
        if (activeSession?.isLoading == true) {
            ErrorCodeRegistry.putErrorCode(adSpec.unitId(), MtrErCd.NF)
            request?.onFailure(false)
            MaterialTracker.getMaterialTracker(adSpec.unitId())?.let { tracker ->
                tracker.errorTime = System.currentTimeMillis()
                tracker.errorReason = StringFog.decrypt("")
                if (ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                    ArmadaManager.sDataCollect?.recordData(tracker.dataPath, tracker.toDataMap())
                }
            }
        }
    }

}

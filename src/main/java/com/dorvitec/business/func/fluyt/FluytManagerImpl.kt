/*
 * Wraps the Fluyt SDK's armada manager behind the FluytManager interface and keeps, for each
 * material id, one MaterialConfig holding the listeners, fetch callback and target view of the
 * latest show or fetch request. The init block collects material beans from the account config
 * into mAdsDic and mAdPositionList. init() then starts the SDK and creates a source for each
 * usable bean. Every show method builds a config through generateMaterialConfig and records the
 * intended show when useRecord is true. It then shows a material at once if one is ready, or
 * requests a load whose callback reads the config back from mMaterialConfigMap. Because each id
 * has a single config, a newer request for the same id takes over the callbacks of a load that is
 * still pending, and finish drops the config entirely.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup
import com.android.fluyt.sdk.Fluyt
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.gold.miner.mania.StringFog
import com.policy.components.info.PrivacyPolicyHelper
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.base.AccountConfig.MaterialBean
import com.dorvitec.business.config.MaterialType
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Singleton reached only through registerInstance, because the constructor is private.
 * Constructing it runs the init block at the end of the class, which reads the account's material
 * configuration.
 */
internal class FluytManagerImpl private constructor() : FluytManager {

    /**
     * Reads Fluyt.armada on every access instead of caching it, so it always reflects the SDK's
     * current object.
     */
    override val armada: IArmada
        get() = Fluyt.armada

    /**
     * Like armada, this is looked up on the SDK each time; the create, request, fetch and cache
     * calls below all go through it.
     */
    override val armadaManager: IArmadaManager
        get() = Fluyt.armadaManager

    /**
     * Is not assigned in this class; reading it before some other code sets it throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var userSwitches: WKBaseUserSwitches

    companion object {
        /**
         * Volatile so the double-checked locking in registerInstance sees a fully built instance
         * from any thread.
         */
        @Volatile
        private var INSTANCE: FluytManagerImpl? = null

        /**
         * Double-checked locking builds the instance at most once, and each call republishes that
         * same instance to wwkk.Ext.fluytManager. Repeated calls are therefore harmless and return
         * no new object.
         */
        fun registerInstance() {
            wwkk.Ext.fluytManager = INSTANCE ?: synchronized(this) {
                INSTANCE ?: FluytManagerImpl().also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Initializes the SDK with the app and the assist object before anything touches
     * armadaManager. Personalized material is then allowed only when the privacy helper reports
     * the advertisement subscription as enabled. Sources are created last, from the beans the
     * constructor already gathered.
     */
    override fun init() {
        Fluyt.initialize(wwkk.app(), WKBaseFluytAssist())
        Fluyt.allowPersonalizedMaterial(
            PrivacyPolicyHelper.getInst(wwkk.app()).isSubscribeAdvertisementEnabled
        )
        initMaterialSources()
    }

    /**
     * Passes the SDK's own answer straight through.
     */
    override fun fluytShown(): Boolean {
        return Fluyt.fluytShown()
    }

    /**
     * Keyed by davinciId and filled only by the init block; a later bean with the same id
     * overwrites an earlier one. It must stay declared above the init block, because Kotlin runs
     * property initializers and init blocks in source order, and the block writes into this map.
     */
    private var mAdsDic = HashMap<Int, MaterialBean?>()
    /**
     * Holds the non-null values of mAdsDic after the constructor, so it has one bean per distinct
     * non-zero id. Its order follows HashMap iteration, not config order.
     */
    private var mAdPositionList = mutableListOf<MaterialBean>()
    /**
     * Logs the number of beans and creates one SDK source per bean. Unusable or unknown-typed
     * beans are skipped inside initMaterialCreateSource.
     */
    private fun initMaterialSources() {
        wwkk.loge(StringFog.decrypt("") + mAdPositionList.size)
        for (materialBean in mAdPositionList) {
            initMaterialCreateSource(materialBean)
        }
    }

    /**
     * Chooses the source kind by comparing the bean's type string with the MaterialType enum
     * names. Beans that AccountConfig.isMaterialCanUse rejects are logged and get no source.
     */
    private fun initMaterialCreateSource(materialBean: MaterialBean) {
        if (!AccountConfig.isMaterialCanUse(materialBean)) {
            wwkk.loge(StringFog.decrypt(""))
            return
        }
        if (materialBean.type == MaterialType.embedded.name) {
            // The load count is a string that defaults to 1. For example, "3" gives 3, while null
            // keeps 1. A value such as "abc" throws NumberFormatException, which is printed, and
            // the count also stays 1.
            val loadCount = materialBean.loadCount
            var count = 1
            if (null != loadCount) {
                try {
                    count = loadCount.toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            // A non-null bannerSize that equals the one fixed decoded string selects StrS.Banner,
            // and any other non-null value selects StrS.Rectangle. A null bannerSize uses the
            // overload that takes no size.
            if (materialBean.bannerSize != null) {
                val s = if (materialBean.bannerSize == StringFog.decrypt("")) StrS.Banner else StrS.Rectangle
                armadaManager.createEmbeddedSource(materialBean.davinciId, count, s)
            } else {
                armadaManager.createEmbeddedSource(materialBean.davinciId, count)
            }
        } else if (materialBean.type == MaterialType.popup.name) {
            armadaManager.createPopupSource(materialBean.davinciId)
        } else if (materialBean.type == MaterialType.strip.name) {
            armadaManager.createStripSource(materialBean.davinciId)
        } else if (materialBean.type == MaterialType.incentive.name) {
            armadaManager.createIncentiveSource(materialBean.davinciId)
        } else {
            wwkk.loge(StringFog.decrypt("") + materialBean.type + StringFog.decrypt(""))
        }
    }

    /**
     * Looks up the bean gathered at construction. A null id, or an id that was never configured or
     * was 0, returns null.
     */
    override fun findMaterialById(materialId: Int?): MaterialBean? {
        return mAdsDic[materialId]
    }

    /**
     * Concurrent map because load callbacks may read it on other threads while show calls write
     * it. Each generateMaterialConfig replaces the entry for its id, and finish removes it.
     */
    private val mMaterialConfigMap = ConcurrentHashMap<Int, MaterialConfig>()

    /**
     * Returns the live config of the latest request for the id, or null once finish has run or
     * before any request.
     */
    override fun findMaterialConfigById(materialId: Int): MaterialConfig? {
        return mMaterialConfigMap[materialId]
    }

    /**
     * Delegates to the material itself; the config for its id is left in place.
     */
    override fun destroy(material: IMaterial) {
        material.destroy()
    }

    override fun requestMaterialBySourceName(materialId: Int) {
        requestMaterialBySourceName(materialId, null)
    }

    /**
     * Any exception from the request is printed and swallowed, so this method never throws to its
     * caller. Passing a null callback starts the load without being told the result.
     */
    override fun requestMaterialBySourceName(materialId: Int, back: LoadMaterialCallBack?) {
        try {
            wwkk.logs(StringFog.decrypt("") + materialId)
            if (armadaManager != null) {
                armadaManager.requestMaterial(materialId, back)
            } else {
                wwkk.loge(StringFog.decrypt(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ends the SDK request only; the stored config and its callbacks stay, so a later load result
     * can still reach them.
     */
    override fun finishRequest(materialId: Int) {
        wwkk.logw(StringFog.decrypt("") + materialId)
        armadaManager.finishRequest(materialId)
    }

    override fun updateIcon() {

    }

    /**
     * The config is read before it is removed so that clear can still run on it. After this, a
     * pending load for the id finds no config: getFetchCallBack returns null, and its onFinished
     * and onFailed do nothing.
     */
    override fun finish(materialId: Int) {
        wwkk.logw(StringFog.decrypt("") + materialId)
        armadaManager.finishRequest(materialId)
        val config = mMaterialConfigMap[materialId]
        mMaterialConfigMap.remove(materialId)
        config?.clear()
    }

    /**
     * Returns the manager's list unchanged, including every ready material for the id.
     */
    override fun fetchEmbeddedMaterials(materialId: Int): MutableList<IEmbeddedMaterial> {
        return armadaManager.fetchEmbeddedMaterial(materialId)
    }

    /**
     * Returns only the first ready material. A null or empty list from the manager gives null.
     */
    override fun fetchEmbeddedMaterial(materialId: Int): IEmbeddedMaterial? {
        val iEmbeddedMaterials = armadaManager.fetchEmbeddedMaterial(materialId)
        return if (!iEmbeddedMaterials.isNullOrEmpty()) {
            iEmbeddedMaterials.get(0)
        } else {
            null
        }
    }

    /**
     * If a material is already ready, the callback gets it at once and no config is stored.
     * Otherwise the callback is stored with empty-listener proxies and a load is requested.
     */
    override fun fetchEmbeddedMaterialByNet(
        materialId: Int,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback
    ) {
        val embeddedMaterial: IEmbeddedMaterial? = fetchEmbeddedMaterial(materialId)
        if (null != embeddedMaterial) {
            callback.onSuccess(embeddedMaterial)
            return
        }
        generateMaterialConfig(materialId, null, null, callback)
        requestMaterialBySourceName(
            materialId,
            object : LoadMaterialCallBack {
                // The callback is looked up from the map rather than captured, so if another
                // request for the same id replaced the config meanwhile, the newer callback gets
                // the result. A load that finishes with nothing ready is reported as onFailed.
                override fun onFinished() {
                    val callback =
                        getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback>(materialId)
                    val readyMaterial: IEmbeddedMaterial? = fetchEmbeddedMaterial(materialId)
                    if (null != readyMaterial) {
                        callback?.onSuccess(readyMaterial)
                    } else {
                        callback?.onFailed()
                    }
                }

                // Also resolved through the map, so after finish has removed the config no one is
                // told.
                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback>(materialId)
                    callback?.onFailed()
                }
            })

    }

    /**
     * Asks the manager directly, without touching any stored config.
     */
    override fun fetchPopupMaterial(materialId: Int): IPopupMaterial? {
        return armadaManager.fetchPopupMaterial(materialId)
    }

    /**
     * Same flow as the embedded variant: answer immediately if ready, otherwise store the callback
     * and resolve it by id when the load ends.
     */
    override fun fetchPopupMaterialByNet(
        materialId: Int,
        callback: FluytManager.OnPopupMaterialFetchCallback
    ) {
        val popupMaterial: IPopupMaterial? = fetchPopupMaterial(materialId)
        if (null != popupMaterial) {
            callback.onSuccess(popupMaterial)
            return
        }
        generateMaterialConfig(materialId, null, null, callback)
        requestMaterialBySourceName(
            materialId,
            object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback =
                        getFetchCallBack<FluytManager.OnPopupMaterialFetchCallback>(materialId)
                    val readyMaterial: IPopupMaterial? = fetchPopupMaterial(materialId)
                    if (null != readyMaterial) {
                        callback?.onSuccess(readyMaterial)
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnPopupMaterialFetchCallback>(materialId)
                    callback?.onFailed()
                }
            })
    }

    /**
     * Asks the manager directly, without touching any stored config.
     */
    override fun fetchStripMaterial(materialId: Int): IStripMaterial? {
        return armadaManager.fetchStripMaterial(materialId)
    }

    /**
     * Same flow as the embedded variant, but for strip materials.
     */
    override fun fetchStripMaterialByNet(
        materialId: Int,
        callback: FluytManager.OnStripMaterialFetchCallback
    ) {
        val stripMaterial: IStripMaterial? = fetchStripMaterial(materialId)
        if (null != stripMaterial) {
            callback.onSuccess(stripMaterial)
            return
        }
        generateMaterialConfig(materialId, null, null, callback)
        requestMaterialBySourceName(
            materialId,
            object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback =
                        getFetchCallBack<FluytManager.OnStripMaterialFetchCallback>(materialId)
                    val readyMaterial: IStripMaterial? = fetchStripMaterial(materialId)
                    if (null != readyMaterial) {
                        callback?.onSuccess(readyMaterial)
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnStripMaterialFetchCallback>(materialId)
                    callback?.onFailed()
                }
            })
    }

    /**
     * Asks the manager directly, without touching any stored config.
     */
    override fun fetchIncentiveMaterial(materialId: Int): IIncentiveMaterial? {
        return armadaManager.fetchIncentiveMaterial(materialId)
    }

    /**
     * Same flow as the embedded variant, but for incentive materials; nothing is shown, the
     * material is only handed to the callback.
     */
    override fun fetchIncentiveMaterialByNet(
        materialId: Int,
        callback: FluytManager.OnIncentiveMaterialFetchCallback
    ) {
        val incentiveMaterial: IIncentiveMaterial? = fetchIncentiveMaterial(materialId)
        if (null != incentiveMaterial) {
            callback.onSuccess(incentiveMaterial)
            return
        }
        generateMaterialConfig(materialId, null, null, callback)
        requestMaterialBySourceName(
            materialId,
            object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback =
                        getFetchCallBack<FluytManager.OnIncentiveMaterialFetchCallback>(materialId)
                    val readyMaterial: IIncentiveMaterial? = fetchIncentiveMaterial(materialId)
                    if (null != readyMaterial) {
                        callback?.onSuccess(readyMaterial)
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnIncentiveMaterialFetchCallback>(materialId)
                    callback?.onFailed()
                }
            })
    }

    /**
     * The overloads below fill in defaults one step at a time: no fetch callback, then the close
     * listener from showMaterialByPopupCloseListener, then useRecord true.
     */
    override fun showMaterialByPopup(materialId: Int) {
        showMaterialByPopup(materialId, null)
    }

    override fun showMaterialByPopup(
        materialId: Int,
        callback: FluytManager.OnPopupMaterialFetchCallback?
    ) {
        showMaterialByPopup(materialId, null, showMaterialByPopupCloseListener(), callback)
    }

    override fun showMaterialByPopup(
        materialId: Int,
        listener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener,
        callback: FluytManager.OnPopupMaterialFetchCallback?
    ) {
        showMaterialByPopup(materialId, listener, closeListener, callback, true)
    }

    /**
     * This is the full popup show; every other popup overload ends here.
     */
    override fun showMaterialByPopup(
        materialId: Int,
        listener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener,
        callback: FluytManager.OnPopupMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        // The event id is built only from the token and the current millisecond, and it pairs the
        // recordADShouldShow and recordADShown entries of this one show. Two calls with the same
        // token in the same millisecond hash the same input string.
        val time = System.currentTimeMillis()
        val eventId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + time)
        //配置回调
        generateMaterialConfig(
            materialId,
            listener ?: showMaterialByPopupActualClickListener(materialId, eventId), closeListener, callback
        )
        //记录将要展示广告
        if (useRecord) {
            wwkk.dp().recordADShouldShow(materialId, eventId)
        }
        // Ready path: the proxies from the config just stored are attached, then the popup is
        // shown, recorded as shown and reported. Each of these happens only once, because the
        // method returns right after.
        val popupMaterial: IPopupMaterial? = fetchPopupMaterial(materialId)
        if (null != popupMaterial) {
            val proxy = getMaterialClickListenerProxy(materialId)
            val closeProxy = getMaterialCloseListenerProxy(materialId)
            if (proxy != null) {
                popupMaterial.setOnMaterialClickListener(proxy)
            }
            if (closeProxy != null) {
                popupMaterial.setOnMaterialCloseListener(closeProxy)
            }
            popupMaterial.showAsPopup()
            //记录广告已展示
            if (useRecord) {
                wwkk.dp().recordADShown(materialId, eventId)
            }
            callback?.onSuccess(popupMaterial)
            return
        }

        // Nothing was ready, so a load is requested. The popup appears later inside onFinished,
        // using whatever listeners are stored for the id at that moment.
        wwkk.log(StringFog.decrypt("") + materialId + StringFog.decrypt(""))
        requestMaterialBySourceName(
            materialId,
            object : LoadMaterialCallBack {
                // The stored event id and useRecord are captured from this call, while the
                // listeners and callback come from the current config. If nothing is ready after
                // loading, only onFailed runs and no shown record is written.
                override fun onFinished() {
                    val callback =
                        getFetchCallBack<FluytManager.OnPopupMaterialFetchCallback>(materialId)
                    val readyMaterial: IPopupMaterial? = fetchPopupMaterial(materialId)
                    if (null != readyMaterial) {
                        val proxy = getMaterialClickListenerProxy(materialId)
                        val closeProxy = getMaterialCloseListenerProxy(materialId)
                        if (proxy != null) {
                            readyMaterial.setOnMaterialClickListener(proxy)
                        }
                        if (closeProxy != null) {
                            readyMaterial.setOnMaterialCloseListener(closeProxy)
                        }
                        readyMaterial.showAsPopup()
                        //记录广告已展示
                        if (useRecord) {
                            wwkk.dp().recordADShown(materialId, eventId)
                        }
                        callback?.onSuccess(readyMaterial)
                    } else {
                        callback?.onFailed()
                    }
                }

                // A failed load reports onFailed through the current config's callback; the
                // earlier shouldShow record stays without a matching shown record.
                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnPopupMaterialFetchCallback>(materialId)
                    callback?.onFailed()
                }
            })
    }

    /**
     * The overloads below default to no callback, then no click listener, then useRecord true, and
     * all end in the six-argument form.
     */
    override fun showEmbeddedUseTemplate(
        materialId: Int,
        compat: ArmadaViewCompat,
        template: ITemplate
    ) {
        showEmbeddedUseTemplate(materialId, compat, template, null)
    }

    override fun showEmbeddedUseTemplate(
        materialId: Int,
        compat: ArmadaViewCompat,
        template: ITemplate,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseTemplate(materialId, compat, template, null, callback)
    }

    override fun showEmbeddedUseTemplate(
        materialId: Int,
        compat: ArmadaViewCompat,
        template: ITemplate,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseTemplate(materialId, compat, template, listener, callback, true)
    }

    /**
     * This is the full template show for an id; the view compat is kept weakly so a pending load
     * does not hold the view alive.
     */
    override fun showEmbeddedUseTemplate(
        materialId: Int,
        compat: ArmadaViewCompat,
        adTemplate: ITemplate,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        val time = System.currentTimeMillis()
        val eventId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + time)

        // A null click listener is replaced by the one from
        // showEmbeddedUseTemplateActualClickListener for this id and event id. No close listener
        // is used for embedded materials.
        val config = generateMaterialConfig(
            materialId,
            listener
                ?: showEmbeddedUseTemplateActualClickListener(materialId, eventId), null, callback
        )

        config.materialViewCompat = WeakReference(compat)

        //记录将要展示广告
        if (useRecord) {
            wwkk.dp().recordADShouldShow(materialId, eventId)
        }
        // Ready path: attach the click proxy, bind the material into the compat with the
        // template's name, report success, then record the show. Here the callback runs before the
        // record, unlike the popup path.
        val embeddedMaterial: IEmbeddedMaterial? = fetchEmbeddedMaterial(materialId)
        if (null != embeddedMaterial) {
            val proxy = getMaterialClickListenerProxy(materialId)
            if (proxy != null) {
                embeddedMaterial.setOnMaterialClickListener(proxy)
            }
            compat.setMaterial(embeddedMaterial, adTemplate.templateName(), armada)
            callback?.onSuccess(embeddedMaterial)
            //记录广告已展示
            if (useRecord) {
                wwkk.dp().recordADShown(materialId, eventId)
            }
            return
        }
        requestMaterialBySourceName(
            materialId,
            object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback =
                        getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback>(materialId)
                    // The view is resolved before any fetch. If its weak reference was collected,
                    // or finish removed the config, the request fails without taking a material.
                    val wkBaseMaterialViewCompat = getMaterialViewCompat(materialId)
                    if (null == wkBaseMaterialViewCompat) {
                        callback?.onFailed()
                        return
                    }
                    val readyMaterial: IEmbeddedMaterial? = fetchEmbeddedMaterial(materialId)
                    if (null != readyMaterial) {
                        val proxy = getMaterialClickListenerProxy(materialId)
                        if (proxy != null) {
                            readyMaterial.setOnMaterialClickListener(proxy)
                        }
                        wkBaseMaterialViewCompat.setMaterial(
                            readyMaterial,
                            adTemplate.templateName(),
                            armada
                        )
                        callback?.onSuccess(readyMaterial)
                        //记录广告已展示
                        if (useRecord) {
                            wwkk.dp().recordADShown(materialId, eventId)
                        }
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback>(materialId)
                    callback?.onFailed()
                }
            })
    }

    /**
     * The overloads taking a material show it directly: no config is stored, no show is recorded
     * and no load is requested.
     */
    override fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial,
        compat: ArmadaViewCompat,
        template: ITemplate
    ) {
        showEmbeddedUseTemplate(material, compat, template, null)
    }

    /**
     * The listener is set only when one is given; otherwise the material keeps whatever click
     * listener it already had.
     */
    override fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial,
        compat: ArmadaViewCompat,
        template: ITemplate,
        listener: OnMaterialClickListener?
    ) {
        if (listener != null) {
            material.setOnMaterialClickListener(listener)
        }
        compat.setMaterial(material, template.templateName(), armada)
    }

    /**
     * Same as the template form but registers the material with a custom view through
     * WKBaseMaterialViewCompat; again no config or recording.
     */
    override fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView
    ) {
        showEmbeddedUseWKBase(material, compat, view, null)
    }

    override fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        listener: OnMaterialClickListener?
    ) {
        if (listener != null) {
            material.setOnMaterialClickListener(listener)
        }
        compat.registerCustomMaterialView(view, material)
    }

    /**
     * The id-based WKBase overloads default to no callback, then no click listener, then height
     * 0f, then useRecord true.
     */
    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView
    ) {
        showEmbeddedUseWKBase(materialId, compat, view, null)
    }

    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseWKBase(materialId, compat, view, null, callback)
    }

    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseWKBase(materialId, compat, view, 0f, listener, callback)
    }

    /**
     * wkBase 自定义布局
     */
    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        adHeight: Float,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseWKBase(materialId, compat, view, adHeight, listener, callback, true)
    }

    /**
     * This is the full WKBase show for an id; unlike the template path, the compat and custom view
     * are stored in the config directly, not through a weak reference.
     */
    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        adHeight: Float,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        val time = System.currentTimeMillis()
        val eventId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + time)
        // A null click listener is replaced by the one from
        // showEmbeddedUseWKBaseActualClickListener for this id and event id.
        val config = generateMaterialConfig(
            materialId,
            listener
                ?: showEmbeddedUseWKBaseActualClickListener(materialId, eventId), null, callback
        )
        config.wkBaseMaterialViewCompat = compat
        config.customMaterialView = view

        //记录将要展示广告
        if (useRecord) {
            wwkk.dp().recordADShouldShow(materialId, eventId)
        }
        val embeddedMaterial: IEmbeddedMaterial? = fetchEmbeddedMaterial(materialId)
        if (null != embeddedMaterial) {
            // Any exception while attaching or registering the ready material turns into onFailed
            // and a printed trace. The early return still prevents a network request.
            try {
                val proxy = getMaterialClickListenerProxy(materialId)
                if (proxy != null) {
                    embeddedMaterial.setOnMaterialClickListener(proxy)
                }
                compat.registerCustomMaterialView(view, embeddedMaterial)
                //记录广告已展示
                if (useRecord) {
                    wwkk.dp().recordADShown(materialId, eventId)
                }
                callback?.onSuccess(embeddedMaterial)
            } catch (e: Exception) {
                callback?.onFailed()
                e.printStackTrace()
            }
            return
        }
        requestMaterialBySourceName(
            materialId,
            object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback =
                        getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback>(materialId)
                    // The config is reread so that, after finish, the load is reported as failed
                    // instead of binding into a released view. The view and compat then come from
                    // the current config for the id.
                    val newConfig = mMaterialConfigMap[materialId]
                    if (null == newConfig || null == newConfig.wkBaseMaterialViewCompat || null == config.customMaterialView) {
                        callback?.onFailed()
                        return
                    }
                    val readyMaterial: IEmbeddedMaterial? = fetchEmbeddedMaterial(materialId)
                    val viewCompat = newConfig.wkBaseMaterialViewCompat
                    if (null != readyMaterial) {
                        val proxy = getMaterialClickListenerProxy(materialId)
                        if (proxy != null) {
                            readyMaterial.setOnMaterialClickListener(proxy)
                        }
                        viewCompat?.registerCustomMaterialView(
                            newConfig.customMaterialView,
                            readyMaterial
                        )
                        //记录广告已展示
                        if (useRecord) {
                            wwkk.dp().recordADShown(materialId, eventId)
                        }
                        callback?.onSuccess(readyMaterial)
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback>(materialId)
                    callback?.onFailed()
                }
            })
    }

    /**
     * The strip overloads default to no callback, then no click listener, then useRecord true.
     */
    override fun showStrip(materialId: Int, group: ViewGroup) {
        showStrip(materialId, group, null)
    }

    override fun showStrip(
        materialId: Int,
        group: ViewGroup,
        callback: FluytManager.OnStripMaterialFetchCallback?
    ) {
        showStrip(materialId, group, null, callback)
    }

    override fun showStrip(
        materialId: Int,
        group: ViewGroup,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnStripMaterialFetchCallback?
    ) {
        showStrip(materialId, group, listener, callback, true)
    }

    /**
     * This is the full strip show; the parent group is kept weakly in the config so a pending load
     * does not keep it alive.
     */
    override fun showStrip(
        materialId: Int,
        group: ViewGroup,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnStripMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        val time = System.currentTimeMillis()
        val eventId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + time)
        val config =
            generateMaterialConfig(
                materialId,
                listener ?: showStripActualClickListener(materialId, eventId),
                null,
                callback
            )
        config.parentView = WeakReference(group)
        //记录将要展示广告
        if (useRecord) {
            wwkk.dp().recordADShouldShow(materialId, eventId)
        }
        // Ready path: the show is recorded before the strip is attached, then the click proxy is
        // set, the strip is added to the group and success is reported.
        val stripMaterial: IStripMaterial? = fetchStripMaterial(materialId)
        if (null != stripMaterial) {
            //记录广告已展示
            if (useRecord) {
                wwkk.dp().recordADShown(materialId, eventId)
            }
            val proxy = getMaterialClickListenerProxy(materialId)
            if (proxy != null) {
                stripMaterial.setOnMaterialClickListener(proxy)
            }
            stripMaterial.addStrip(group)
            callback?.onSuccess(stripMaterial)
            return
        }
        requestMaterialBySourceName(
            materialId,
            object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback =
                        getFetchCallBack<FluytManager.OnStripMaterialFetchCallback>(materialId)
                    val readyMaterial: IStripMaterial? = fetchStripMaterial(materialId)
                    // The config and its parent reference are checked before the material is used.
                    // Once finish has removed the config, the load ends in onFailed.
                    val readyConfig = mMaterialConfigMap[materialId]
                    if (null == readyConfig || null == readyConfig.parentView) {
                        callback?.onFailed()
                        return
                    }
                    if (null != readyMaterial) {
                        //记录广告已展示
                        if (useRecord) {
                            wwkk.dp().recordADShown(materialId, eventId)
                        }
                        val proxy = getMaterialClickListenerProxy(materialId)
                        if (proxy != null) {
                            readyMaterial.setOnMaterialClickListener(proxy)
                        }
                        // The strip is added only if the group has not been collected.
                        readyConfig.parentView?.get()?.let { readyMaterial.addStrip(it) }
                        callback?.onSuccess(readyMaterial)
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnStripMaterialFetchCallback>(materialId)
                    callback?.onFailed()
                }
            })
    }

    /**
     * This is the full incentive show; every other showIncentive overload ends here. The context
     * is stored in the config so a pending load can show the material with it.
     */
    override fun showIncentive(
        context: Context,
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        val time = System.currentTimeMillis()
        val eventId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + time)
        val config =
            generateMaterialConfig(
                materialId,
                clickListener ?: showIncentiveActualClickListener(materialId, eventId),
                closeListener,
                callback
            )
        config.context = context
        // The incentive listener is always wrapped in a proxy, even when null, so the config
        // always carries a non-null incentive proxy from this method.
        config.materialIncentiveListener = OnMaterialIncentiveListenerProxy(incentiveListener)

        //记录将要展示广告
        if (useRecord) {
            wwkk.dp().recordADShouldShow(materialId, eventId)
        }
        // Ready path: click, close and incentive proxies are taken straight from the config, then
        // the material is shown, recorded and reported.
        val incentiveMaterial: IIncentiveMaterial? = fetchIncentiveMaterial(materialId)
        if (null != incentiveMaterial) {
            incentiveMaterial.setOnMaterialClickListener(config.materialClickListenerProxy)
            incentiveMaterial.setOnMaterialCloseListener(config.materialCloseListenerProxy)
            config.materialIncentiveListener?.let { incentiveMaterial.setIncentiveMaterialListener(it) }
            incentiveMaterial.show(context)
            //记录广告已展示
            if (useRecord) {
                wwkk.dp().recordADShown(materialId, eventId)
            }
            callback?.onSuccess(incentiveMaterial)
            return
        }
        requestMaterialBySourceName(
            materialId,
            object : LoadMaterialCallBack {
                override fun onFinished() {
                    wwkk.loge(StringFog.decrypt(""))
                    val callback =
                        getFetchCallBack<FluytManager.OnIncentiveMaterialFetchCallback>(materialId)
                    // A missing config after finish, or a config without a context, ends the load
                    // as a failure.
                    val readyConfig = mMaterialConfigMap[materialId]
                    if (null == readyConfig || null == readyConfig.context) {
                        callback?.onFailed()
                        return
                    }
                    val context = readyConfig.context
                    val readyMaterial: IIncentiveMaterial? = fetchIncentiveMaterial(materialId)
                    // Each proxy is read from the current config, so listeners from a newer
                    // request for the same id replace those of this call.
                    if (null != readyMaterial && null != context) {
                        val proxy = getMaterialClickListenerProxy(materialId)
                        val closeProxy = getMaterialCloseListenerProxy(materialId)
                        val incentiveProxy = getMaterialIncentiveListenerProxy(materialId)
                        if (proxy != null) {
                            readyMaterial.setOnMaterialClickListener(proxy)
                        }
                        if (closeProxy != null) {
                            readyMaterial.setOnMaterialCloseListener(closeProxy)
                        }
                        if (incentiveProxy != null) {
                            readyMaterial.setIncentiveMaterialListener(incentiveProxy)
                        }
                        readyMaterial.show(context)
                        //记录广告已展示
                        if (useRecord) {
                            wwkk.dp().recordADShown(materialId, eventId)
                        }
                        callback?.onSuccess(readyMaterial)
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    wwkk.loge(StringFog.decrypt(""))
                    val callback =
                        getFetchCallBack<FluytManager.OnIncentiveMaterialFetchCallback>(materialId)
                    callback?.onFailed()
                }
            })
    }

    /**
     * Keeps every listener as given and turns recording on.
     */
    override fun showIncentive(
        context: Context,
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?
    ) {
        showIncentive(
            context,
            materialId,
            incentiveListener,
            clickListener,
            closeListener,
            callback,
            true
        )
    }

    /**
     * Uses no click listener and the close listener from showIncentiveCloseListener.
     */
    override fun showIncentive(
        context: Context,
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?
    ) {
        showIncentive(
            context,
            materialId,
            incentiveListener,
            null,
            showIncentiveCloseListener(),
            callback
        )
    }

    override fun showIncentive(
        context: Context,
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?
    ) {
        showIncentive(context, materialId, incentiveListener, null)
    }

    override fun showIncentive(context: Context, materialId: Int) {
        showIncentive(context, materialId, null)
    }

    /**
     * Variants without a context use the application context from wwkk.app(), so the material is
     * shown with a non-Activity context.
     */
    override fun showIncentive(
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        val context = wwkk.app().applicationContext
        showIncentive(
            context,
            materialId,
            incentiveListener,
            clickListener,
            closeListener,
            callback,
            useRecord
        )
    }

    override fun showIncentive(
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?
    ) {
        val context = wwkk.app().applicationContext
        showIncentive(
            context,
            materialId,
            incentiveListener,
            clickListener,
            closeListener,
            callback
        )
    }

    override fun showIncentive(
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?
    ) {
        val context = wwkk.app().applicationContext
        showIncentive(context, materialId, incentiveListener, callback)
    }

    override fun showIncentive(materialId: Int, incentiveListener: IIncentiveMaterialListener?) {
        val context = wwkk.app().applicationContext
        showIncentive(context, materialId, incentiveListener)
    }

    override fun showIncentive(materialId: Int) {
        val context = wwkk.app().applicationContext
        showIncentive(context, materialId)
    }

    /**
     * Decides among three outcomes. If the network check throws, widget init is started with
     * checkCanLoadInitCallBack and no result is given here. If init status is null or NONE, widget
     * init starts with checkCanLoadInitCompleteCallBack, which reports later. Otherwise, no
     * network or an invalid token both call OnTokenFail, and only a passing check calls OnSuccess.
     */
    override fun checkCanLoad(back: FluytManager.OnCheckCanLoadCallBack) {
        var hasNet = false

        try {
            hasNet = Utils.isNetworkAvailable(wwkk.app().applicationContext)
        } catch (e: Exception) {
            val callback = checkCanLoadInitCallBack(back)
            wwkk.Ext.initWKBaseWidgets(callback)
            e.printStackTrace()
            return
        }
        // Any status other than null or NONE counts as started here, so a status that is neither
        // NONE nor COMPLETE goes on to the network and token checks.
        if (wwkk.initStatus() == null || wwkk.initStatus() === wwkk.WKBaseInitStatus.NONE) {
            wwkk.Ext.initWKBaseWidgets(checkCanLoadInitCompleteCallBack(back))
        } else if (!hasNet || !TokenProvider.checkToken(wwkk.app())) {
            back.OnTokenFail()
        } else back.OnSuccess()
    }

    /**
     * Stricter than the callback form: only a COMPLETE status passes. For example, a status that
     * is neither NONE nor COMPLETE returns false here, while the callback form may still report
     * success. All three checks run even when an earlier one fails.
     */
    override fun checkCanLoad(): Boolean {
        val isNetworkAvailable = Utils.isNetworkAvailable(wwkk.app().applicationContext)
        val transformStatus =
            wwkk.initStatus() != null && wwkk.initStatus() === wwkk.WKBaseInitStatus.COMPLETE
        val checkToken = TokenProvider.checkToken(wwkk.app())
        return transformStatus && checkToken && isNetworkAvailable
    }

    /**
     * Later checks overwrite earlier ones, so a missing token outranks an unfinished init, which
     * outranks having no network. For example, with no network and no token the result is
     * CHECK_SHOW_STATUS_NO_TOKEN.
     */
    override fun checkCanLoadWithReason(): String {
        var reason: String = FluytManager.CHECK_SHOW_STATUS_SUCCESS
        val isNetworkAvailable = Utils.isNetworkAvailable(wwkk.app().applicationContext)
        // Like the callback form of checkCanLoad, any status other than null or NONE counts as
        // initialized here.
        val transformStatus =
            wwkk.initStatus() != null && wwkk.initStatus() !== wwkk.WKBaseInitStatus.NONE
        val checkToken = TokenProvider.checkToken(wwkk.app())
        if (!isNetworkAvailable) {
            reason = FluytManager.CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE
        }
        if (!transformStatus) {
            reason = FluytManager.CHECK_SHOW_STATUS_WKBASE_INITIALIZING
        }
        if (!checkToken) {
            reason = FluytManager.CHECK_SHOW_STATUS_NO_TOKEN
        }
        return reason
    }

    /**
     * Asks the manager only; this class keeps no cache of its own.
     */
    override fun hasCache(materialId: Int): Boolean {
        return armadaManager.hasCache(materialId)
    }

    /**
     * Passes the loader type as its typeName string to the manager.
     */
    override fun setClickableView(
        materialId: Int,
        type: IMaterialLoaderType,
        list: List<MtrVElm>,
        clickWholeView: Boolean
    ) {
        armadaManager.setClickableView(materialId, type.typeName, list, clickWholeView)
    }

    override fun setClickableView(materialId: Int, list: List<MtrVElm>, clickWholeView: Boolean) {
        armadaManager.setClickableView(materialId, list, clickWholeView)
    }

    /**
     * Always builds fresh proxies, even around null listeners, and puts the config into the map,
     * replacing any earlier one for the id. This replacement is how a pending load for the id ends
     * up reaching the newest callback and listeners.
     */
    private fun generateMaterialConfig(
        materialId: Int,
        listener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.IFetchCallBack?
    ): MaterialConfig {
        val config = MaterialConfig(
            materialId, OnMaterialClickListenerProxy(listener),
            OnMaterialCloseListenerProxy(closeListener), callback
        )
        mMaterialConfigMap[materialId] = config
        return config
    }

    /**
     * Returns null when there is no config, when no compat was stored, or when the weakly held
     * compat has been collected.
     */
    private fun getMaterialViewCompat(materialId: Int): ArmadaViewCompat? {
        val config = mMaterialConfigMap[materialId]
        return if (null != config) {
            config.materialViewCompat?.get()
        } else {
            null
        }
    }

    /**
     * Null only when no config is stored for the id; otherwise the proxy built by
     * generateMaterialConfig.
     */
    private fun getMaterialClickListenerProxy(materialId: Int): OnMaterialClickListenerProxy? {
        val config = mMaterialConfigMap[materialId]
        return config?.materialClickListenerProxy
    }

    private fun getMaterialCloseListenerProxy(materialId: Int): OnMaterialCloseListenerProxy? {
        val config = mMaterialConfigMap[materialId]
        return config?.materialCloseListenerProxy
    }

    /**
     * Set only by the incentive show; for configs from other paths this returns the config's value
     * without having been set here.
     */
    private fun getMaterialIncentiveListenerProxy(materialId: Int): IIncentiveMaterialListener? {
        val config = mMaterialConfigMap[materialId]
        return config?.materialIncentiveListener
    }

    /**
     * The cast is unchecked: the caller must ask for the callback type that was stored for this
     * id. A config replaced by a request of another kind for the same id breaks that pairing.
     */
    private fun <T : FluytManager.IFetchCallBack> getFetchCallBack(materialId: Int): T? {
        val config = mMaterialConfigMap[materialId]
        return config?.fetchCallback as T?
    }

    /**
     * Auto caching is driven entirely by the manager; these methods only pass the id through.
     */
    override fun startAutoCache(materialId: Int) {
        armadaManager.startAutoCache(materialId)
    }

    override fun stopAutoCache(materialId: Int) {
        armadaManager.stopAutoCache(materialId)
    }

    /**
     * Reports the manager's view of whether the id can show, independent of the configs kept here.
     */
    override fun isShowable(materialId: Int): Boolean {
        return armadaManager.isShowable(materialId)
    }

    /**
     * Copies the given map into a new HashMap before passing it on.
     */
    override fun appendBlockUsage(map: Map<String, Any>) {
        armadaManager.appendBlockData(HashMap(map))
    }

    /**
     * Gathers beans in the order enterskip, exit, enter, resume, then others. Each read has its
     * own try, so a failure in one does not stop the rest.
     */
    init {
        val list: MutableList<MaterialBean> = ArrayList()
        try {
            val enterskip = wwkk.account().material?.enterskip
            if (null != enterskip) {
                list.add(enterskip)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val exit = wwkk.account().material?.exit
            if (null != exit) {
                list.add(exit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val enter = wwkk.account().material?.enter
            if (null != enter) {
                list.add(enter)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val resume = wwkk.account().material?.resume
            if (null != resume) {
                list.add(resume)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val others = wwkk.account().material?.others
            if (null != others) {
                list.addAll(others)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Beans with davinciId 0 are dropped, and a later bean with the same id replaces an
            // earlier one. For example, if enter and resume both use id 5, only resume is kept.
            // The position list is then filled from the map's values.
            for (materialBean in list) {
                if (materialBean.davinciId != 0) {
                    mAdsDic[materialBean.davinciId] = materialBean
                }
            }
            mAdPositionList.addAll(mAdsDic.values.filterNotNull())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

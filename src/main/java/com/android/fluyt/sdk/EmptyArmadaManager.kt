/*
 * Implements IArmadaManager without loading or serving any material. Calls that register sources,
 * requests, click regions, switch listeners, popup templates and auto-cache spaces are only
 * recorded into shared collections on the Fluyt object. Every fetch, query and reporting call
 * either does nothing or returns a constant or new empty result. The create*Source methods append
 * ArmadaSourceInfo entries tagged with a numeric source type, and setInternalSpace and
 * isInternalSpace later look those entries up by space, so a space must be created first for its
 * internal flag to be kept. requestMaterial stores the callback and interrupt time per space but
 * never invokes the callback here.
 */
package com.android.fluyt.sdk

import com.gardavio.android.armada.api.ChPlm
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IFunctionConfig
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.INotificationMaterial
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.ISwitchReferrerListener
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.StrS

/**
 * Holds no fields of its own; everything it writes lives on Fluyt, so separate instances share the
 * same state.
 */
class EmptyArmadaManager : IArmadaManager {
    /**
     * The priority is stored in the entry's count field and sourceType 1 marks an embedded source;
     * each call appends a new entry even when the space already has one.
     */
    override fun createEmbeddedSource(
        space: Int,
        priority: Int
    ) {
        ArmadaSourceInfo().also {
            it.space = space
            it.count = priority
            it.sourceType = 1
            Fluyt.mSourceInfoList.add(it)
        }
    }

    /**
     * Same as the two-argument form but also keeps the size, assigning a null size as given.
     */
    override fun createEmbeddedSource(
        space: Int,
        priority: Int,
        sSize: StrS?
    ) {
        ArmadaSourceInfo().also {
            it.space = space
            it.count = priority
            it.size = sSize
            it.sourceType = 1
            Fluyt.mSourceInfoList.add(it)
        }
    }

    /**
     * sourceType 2 marks a popup source; count and size keep whatever ArmadaSourceInfo starts
     * with.
     */
    override fun createPopupSource(space: Int) {
        ArmadaSourceInfo().also {
            it.space = space
            it.sourceType = 2
            Fluyt.mSourceInfoList.add(it)
        }
    }

    override fun createPopupSource(
        space: Int,
        sSize: StrS?
    ) {
        ArmadaSourceInfo().also {
            it.space = space
            it.size = sSize
            it.sourceType = 2
            Fluyt.mSourceInfoList.add(it)
        }
    }

    /**
     * sourceType 3 marks a strip source.
     */
    override fun createStripSource(space: Int) {
        ArmadaSourceInfo().also {
            it.space = space
            it.sourceType = 3
            Fluyt.mSourceInfoList.add(it)
        }
    }

    /**
     * sourceType 4 marks an incentive source.
     */
    override fun createIncentiveSource(space: Int) {
        ArmadaSourceInfo().also {
            it.space = space
            it.sourceType = 4
            Fluyt.mSourceInfoList.add(it)
        }
    }

    /**
     * No entry is added for notifications, so setInternalSpace has nothing to update for a
     * notification-only space and isInternalSpace reports false for it.
     */
    override fun createNotificationSource(space: Int) {}

    /**
     * forEach is inline, so return exits setInternalSpace itself at the first entry whose space
     * matches; later duplicates for that space are not updated, and a space with no entry is
     * ignored without error.
     */
    override fun setInternalSpace(space: Int, bInternal: Boolean) {
        Fluyt.mSourceInfoList.forEach {
            if (it.space == space) {
                it.internal = bInternal
                return
            }
        }
    }

    /**
     * Reads the first matching entry, the same one setInternalSpace writes, so the two agree even
     * when duplicates exist; false when the space has no entry.
     */
    override fun isInternalSpace(space: Int): Boolean {
        Fluyt.mSourceInfoList.forEach {
            if (it.space == space) {
                return it.internal
            }
        }
        return false
    }

    /**
     * A null callback skips the store but the interrupt time is still set to 0, so a callback
     * stored earlier for the space is left in place.
     */
    override fun requestMaterial(space: Int, back: LoadMaterialCallBack?) {
        back?.apply {
            Fluyt.mPendingRequests.put(space, back)
        }
        Fluyt.mInterruptTimes[space] = 0
    }

    /**
     * Same as above but records the caller's interrupt time instead of 0.
     */
    override fun requestMaterial(
        space: Int,
        back: LoadMaterialCallBack?,
        nInterruptTime: Long
    ) {
        back?.apply {
            Fluyt.mPendingRequests.put(space, back)
        }
        Fluyt.mInterruptTimes[space] = nInterruptTime
    }

    /**
     * type and params are ignored; the interrupt time is recorded as 0.
     */
    override fun requestMaterial(
        nSpace: Int,
        callback: LoadMaterialCallBack?,
        type: MtrRqTp,
        params: Map<String, Any>?
    ) {
        callback?.apply {
            Fluyt.mPendingRequests.put(nSpace, callback)
        }
        Fluyt.mInterruptTimes[nSpace] = 0
    }

    /**
     * type and params are ignored; only the callback and the given interrupt time are recorded.
     */
    override fun requestMaterial(
        nSpace: Int,
        back: LoadMaterialCallBack?,
        nInterruptTime: Long,
        type: MtrRqTp,
        params: Map<String, Any>?
    ) {
        back?.apply {
            Fluyt.mPendingRequests.put(nSpace, back)
        }
        Fluyt.mInterruptTimes[nSpace] = nInterruptTime
    }

    override fun addRequestParam(nSpace: Int, exKV: MutableMap<String, String>) {}

    /**
     * The space is handed to Fluyt; hasCache still answers false whatever these calls do.
     */
    override fun startAutoCache(space: Int) {
        Fluyt.addAutoCacheSpace(space)
    }

    override fun stopAutoCache(space: Int) {
        Fluyt.removeAutoCacheSpace(space)
    }

    override fun hasCache(space: Int): Boolean {
        return false
    }

    override fun isFunctionEnabled(
        space: Int,
        bModule: Boolean
    ): Boolean {
        return false
    }

    /**
     * Both config getters build a new empty IFunctionConfig object on each call, so results for
     * one space are never the same instance.
     */
    override fun updateFunctionConfig(space: Int): IFunctionConfig {
        return object : IFunctionConfig {}
    }

    override fun getCurrentFunctionConfig(space: Int): IFunctionConfig {
        return object : IFunctionConfig {}
    }

    override fun setBackupFunctionConfig(
        space: Int,
        config: String
    ) {}

    /**
     * Each call appends a new ArmadaClickInfo, so repeated calls for one space accumulate entries;
     * this overload leaves loaderType unset.
     */
    override fun setClickableView(
        nSpace: Int,
        elements: List<MtrVElm>,
        isClickWholeView: Boolean
    ) {
        ArmadaClickInfo().also {
            it.adSpace = nSpace
            it.elements = elements
            it.canClickWholeView = isClickWholeView
            Fluyt.mArmadaClickInfoList.add(it)
        }
    }

    /**
     * Like the overload above, but also records the loader type string.
     */
    override fun setClickableView(
        nSpace: Int,
        loaderType: String,
        viewList: List<MtrVElm>,
        isClickWholeView: Boolean
    ) {
        ArmadaClickInfo().also {
            it.adSpace = nSpace
            it.loaderType = loaderType
            it.elements = viewList
            it.canClickWholeView = isClickWholeView
            Fluyt.mArmadaClickInfoList.add(it)
        }
    }

    override fun recordShouldShow(space: Int) {}

    /**
     * Keeps one listener per space; unregisterSwitchListener removes it by space alone, and
     * updateSwitches and onSwitchUpdateEvent are empty, so nothing here notifies it.
     */
    override fun registerSwitchListener(
        space: Int,
        listener: ISwitchListener
    ) {
        Fluyt.mSwitchListeners.put(space, listener)
    }

    override fun unregisterSwitchListener(space: Int) {
        Fluyt.mSwitchListeners.remove(space)
    }

    override fun addSwitchReferrerListener(listener: ISwitchReferrerListener) {}

    override fun removeSwitchReferrerListener(listener: ISwitchReferrerListener) {}

    /**
     * The template text is kept by space in Fluyt without any check of its content.
     */
    override fun setPopUpTemplate(
        space: Int,
        template: String
    ) {
        Fluyt.mPopUpTemplates.put(space, template)
    }

    /**
     * No space is ever reported as showable, matching the fetch methods below that return no
     * material.
     */
    override fun isShowable(space: Int): Boolean {
        return false
    }

    override fun getMaterialErrorCode(space: Int): MtrErCd {
        return MtrErCd.N
    }

    override fun fetchIncentiveMaterial(space: Int): IIncentiveMaterial? {
        return null
    }

    override fun fetchEmbeddedMaterial(space: Int): List<IEmbeddedMaterial?>? {
        return null
    }

    override fun fetchEmbeddedMaterial(
        nSpace: Int,
        priority: Int
    ): MutableList<IEmbeddedMaterial?>? {
        return null
    }

    override fun fetchPopupMaterial(space: Int): IPopupMaterial? {
        return null
    }

    override fun fetchStripMaterial(space: Int): IStripMaterial? {
        return null
    }

    override fun fetchNotificationMaterial(space: Int): INotificationMaterial? {
        return null
    }

    /**
     * The SSP reporting calls drop all of their arguments.
     */
    override fun sendSSPRequest(
        nSpace: Int,
        nRequestNumber: Int,
        sAdapter: String,
        sPlacementId: String?
    ) {}

    override fun sendSSPClick(
        space: Int,
        nRequestNumber: Int,
        sAdapter: String,
        sPlacementId: String
    ) {
    }

    override fun sendSSPEd(
        space: Int,
        nRequestNumber: Int,
        sAdapter: String,
        sPlacementId: String
    ) {
    }

    override fun sendSSPFill(
        space: Int,
        nRequestNumber: Int,
        sAdapter: String,
        sPlacementId: String?
    ) {
    }

    /**
     * finishRequest does not clear mPendingRequests or mInterruptTimes, so stored callbacks stay
     * after it.
     */
    override fun finishRequest(nSpace: Int) {}
    override fun depositMaterial(
        nTimestamp: Long,
        material: IMaterial
    ) {}

    /**
     * depositMaterial keeps nothing, so this returns null for every timestamp.
     */
    override fun withDrawMaterial(time: Long): IMaterial? {
        return null
    }

    override fun forbidFunctionForMemory(): Boolean {
        return false
    }

    override fun needPendStartPopupActivity(space: Int): Boolean {
        return false
    }

    override fun pendStartPopupActivity(
        space: Int,
        bPend: Boolean
    ) {
    }

    override fun isPopupShowing(): Boolean {
        return false
    }

    override fun updateSwitches() {

    }

    override fun onSwitchUpdateEvent() {}
    override fun setLauncherActivity(nLauncherActivity: String) {}
    override fun setAppsConfig(config: String) {}
    override fun setBackupMaterialConfig(
        space: Int,
        config: String
    ) {
    }

    override fun hasBackupMaterialConfig(space: Int): Boolean {
        return false
    }

    override fun appendBlockData(variable: MutableMap<String, Any>) {}

    /**
     * Version timestamps and error codes below are all reported as 0.
     */
    override fun getFunctionConfigVersionTimestamp(space: Int): Long {
        return 0
    }

    override fun getArmadaConfigVersionTimestamp(space: Int): Long {
        return 0
    }

    override fun setLauncherSessionOrigin(origin: String) {}
    override fun forceUpdateSwitches() {}
    override fun getSearchId(nSpace: Int): String {
        return ""
    }

    override fun getSwitchConfigVersionTimestamp(): Long {
        return 0
    }

    override fun getSwitchConfigErrorCode(nId: Int): Int {
        return 0
    }

    override fun getAppsConfig(group: Int): String? {
        return null
    }

    override fun getMaterialConfigErrorCode(space: Int): Int {
        return 0
    }

    override fun setAppConfigSpaces(mAppConfigSpaces: MutableList<Int?>) {}
    /**
     * The placement choice is discarded.
     */
    override fun setChoicePlacement(
        space: Int,
        placement: ChPlm
    ) {
    }
}

/*
 * Holds the exit interstitial material as one shared object built on AbstractWKBaseMaterial. Its
 * config is read lazily from the account's exit entry, with a default bean used when that entry is
 * absent. Its tracking map is tagged with the material type and with whether the enter material
 * was already shown. A delayed request can be queued on a companion Handler, and a direct request
 * or show call cancels that pending run. The progress activity reads countDownMillis, isEnable and
 * the fragment from a registered provider.
 */
package com.dorvitec.business.func.material.exit

import android.os.Handler
import androidx.fragment.app.Fragment
import com.gold.miner.mania.StringFog
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

/**
 * 退出插屏
 */
class ExitMaterial private constructor() : AbstractWKBaseMaterial() { companion object{
    /**
     * Shared by all calls: checkAndRequestDelay posts to it, and the request and show overrides
     * remove from it.
     */
    private val mHandler = Handler()

    @Volatile
    private var sInstance: ExitMaterial? = null

    /**
     * Assigned once when the companion is initialized, so every access returns the same object.
     */
    val instance: ExitMaterial = sInstance ?: synchronized(this) {
        sInstance ?: ExitMaterial().also { sInstance = it }
    }
}

    internal var isEnable = false

    private var mExitFragmentProvider: ExitFragmentProvider? = null

    /**
     * 退出进度条页面显示时长
     */
    internal var countDownMillis = 1500L

    override var material: AccountConfig.MaterialBean? = null
        get() {
            // Resolved on the first read and kept in the backing field, so later reads return that
            // first result.
            if (field == null) {
                field = if (wwkk.account().material?.exit != null) {
                    wwkk.account().material?.exit
                } else {
                    AccountConfig.MaterialBean().apply {
                        type = StringFog.decrypt("")
                    }
                }
            }
            return field
        }

    private val delayRunnable: Runnable = Runnable {
        // Requests only when nothing is cached yet, so a delayed trigger that fires after a load
        // has finished does nothing.
        if (!isCacheMaterial()) {
            checkAndRequestMaterial()
        }
    }

    override var dpMap: HashMap<String, Any>
        get() {
            // Built anew on each read, so callers always get a fresh map; the setter only forwards
            // to the base class.
            val dpMap = HashMap<String, Any>()
            dpMap[MATERIAL_TYPE] = StringFog.decrypt("")
            // 按入口广告是否已展示区分取值
            if (wwkk.material().enter().isShownMaterial) {
                dpMap[StringFog.decrypt("")] = StringFog.decrypt("")
            } else {
                dpMap[StringFog.decrypt("")] = StringFog.decrypt("")
            }
            // Usage entries are merged last, so they overwrite any key set above under the same
            // name.
            mUsageMap?.also { dpMap.putAll(it) }
            return dpMap
        }
        set(value) {
            super.dpMap = value
        }

    override fun checkAndShowMaterialAutoRequest() {
        // Drops any pending delayed request before the base logic runs.
        mHandler.removeCallbacks(delayRunnable)
        super.checkAndShowMaterialAutoRequest()
    }

    override fun requestMaterial(reqSource: Int) {
        mHandler.removeCallbacks(delayRunnable)
        super.requestMaterial(reqSource)
    }

    /**
     * Each call posts one more run, since postDelayed does not replace earlier posts;
     * removeCallbacks clears all of them at once.
     */
    fun checkAndRequestDelay(delayMills: Long) {
        mHandler.postDelayed(delayRunnable, delayMills)
    }

    /**
     * 用于调用预展示时的统计
     */
    fun recordFeaturePvOrShouldShow() {
        val davinciId = material!!.davinciId
        wwkk.dp().recordADFeaturePv(davinciId, dpMap)
        val canLoadAd = canLoadAd()
        // The session id is an MD5 of the token, a fixed text and the current time, so each call
        // yields a new id.
        val shouldShowSessionId = Utils.getStringMD5("${wwkk.token}${StringFog.decrypt("")}${System.currentTimeMillis()}")
        // The feature PV is recorded on every call, but should-show is recorded only when
        // canLoadAd returns the success status.
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == canLoadAd) {
            wwkk.dp().recordADShouldShow(davinciId, dpMap, shouldShowSessionId)
        }
    }

    fun setExitFragmentProvider(exitFragmentProvider: ExitFragmentProvider) {
        mExitFragmentProvider = exitFragmentProvider
    }

    /**
     * Null when no provider has been set; the progress activity then adds no fragment.
     */
    internal fun getExitFragment(): Fragment? = if (mExitFragmentProvider != null) {
        mExitFragmentProvider!!.getExitFragment()
    } else {
        null
    }

    interface ExitFragmentProvider {
        fun getExitFragment(): Fragment
    }
}

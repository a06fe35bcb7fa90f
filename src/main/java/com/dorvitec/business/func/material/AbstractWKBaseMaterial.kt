/*
 * Runs the show-and-request lifecycle of a popup material whose source is the davinciId of
 * `material`. Eligibility comes from `canLoadAd`, loading and fetching go through `wwkk.fluyt()`,
 * and usage events are recorded through `wwkk.dp()`. `checkAndRequestMaterial` leads to
 * `requestMaterial` and reports to `requestCallback`. `checkAndShowMaterial` and
 * `checkAndShowMaterialAutoRequest` lead to `showMaterial` and report to `showCallback`. State
 * shared across calls is the single fetched popup `mPopupMaterial`, the `shownList` kept for later
 * destruction, the click and close listeners, and `dpMap`. `material` must be set before any check
 * call.
 */
package com.dorvitec.business.func.material

import android.os.SystemClock

import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gold.miner.mania.StringFog
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.ObjectHelper
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

abstract class AbstractWKBaseMaterial : IWKBaseMaterial {

    open var material: AccountConfig.MaterialBean? = null

    /**
     * Backing store for `dpMap`. It stays null until something assigns `dpMap`.
     */
    protected var mUsageMap: HashMap<String, Any>? = null

    private var mMaterialClickListener: OnMaterialClickListener? = null

    private var mMaterialCloseListener: OnMaterialCloseListener? = null

    /**
     * Holds the `elapsedRealtime` at the start of the latest network request, so the request
     * callbacks can record its duration.
     */
    private var mMaterialRequestTime: Long = 0

    /**
     * Holds a popup that has been fetched but not yet shown. `showMaterial` clears it after each
     * attempt, whether the attempt succeeds or fails.
     */
    private var mPopupMaterial: IPopupMaterial? = null

    /**
     * Keeps the popups that have been shown so that `destroyShownMaterial` can release them later.
     */
    private val shownList = mutableListOf<IPopupMaterial>()

    val shownMaterialList: List<IPopupMaterial>
        get() {
            // Returns the live list under a read-only type, so callers see later additions and
            // clears.
            return shownList
        }

    var requestCallback: SimpleCallback? = null

    var showCallback: SimpleCallback? = null

    open var dpMap: HashMap<String, Any>
        get() {
            // When `mUsageMap` is null, each read returns a new empty map. Entries written into
            // it, as `recordShownFailed` does, are then lost after that call.
            return mUsageMap ?: HashMap()
        }
        set(value) {
            mUsageMap = value
        }

    override fun isCacheMaterial(): Boolean {
        // Cached means the held popup is still unexpired. Otherwise the cache for the material's
        // source is checked. With no popup and a null `material`, the result is false.
        var result = mPopupMaterial != null && !mPopupMaterial!!.isExpired
        if (!result) {
            material?.let {
                result = wwkk.fluyt().hasCache(it.davinciId)
            }
        }
        return result
    }

    override fun checkAndRequestMaterial() {
        // A null `material` stops here, or at the `!!` on the next line.
        ObjectHelper.requireNonNull(material, StringFog.decrypt(""))
        val sourceName: Int = material!!.davinciId
        wwkk.log(TAG(), StringFog.decrypt("") + sourceName + StringFog.decrypt(""))
        val canLoadResult = canLoadAd()
        // Only the exact success constant proceeds. Any other reason string fails
        // `requestCallback`, and no request is made.
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == canLoadResult) {
            requestMaterial(sourceName)
        } else {
            this.requestCallback.callFailNoNull()
        }
    }

    override fun requestMaterial(sourceName: Int) {
        // With a usable cache, success is reported at once. No request is made and no timing is
        // recorded.
        if (isCacheMaterial()) {
            wwkk.log(TAG(), StringFog.decrypt("") + sourceName + StringFog.decrypt(""))
            this.requestCallback.callSuccessNoNull()
        } else {
            mMaterialRequestTime = SystemClock.elapsedRealtime()
            wwkk.fluyt().requestMaterialBySourceName(sourceName, object : LoadMaterialCallBack {

                override fun onFinished() {
                    wwkk.log(TAG(), StringFog.decrypt("") + sourceName + StringFog.decrypt(""))
                    // The duration is the current `elapsedRealtime` minus the start. For example,
                    // a start at 10000 and a finish at 10450 records 450 ms.
                    wwkk.dp().record(
                        DPConst.MATERIAL_REQUEST_TIME,
                        hashMapOf(
                            StringFog.decrypt("") to SystemClock.elapsedRealtime() - mMaterialRequestTime,
                            StringFog.decrypt("") to StringFog.decrypt("")
                        ).toMutableMap()
                    )
                    this@AbstractWKBaseMaterial.requestCallback.callSuccessNoNull()
                }

                override fun onFailed() {
                    wwkk.log(TAG(), StringFog.decrypt("") + sourceName + StringFog.decrypt(""))
                    wwkk.dp().record(
                        DPConst.MATERIAL_REQUEST_TIME,
                        hashMapOf(
                            StringFog.decrypt("") to SystemClock.elapsedRealtime() - mMaterialRequestTime,
                            StringFog.decrypt("") to StringFog.decrypt("")
                        ).toMutableMap()
                    )
                    this@AbstractWKBaseMaterial.requestCallback.callFailNoNull()
                }
            })
        }
    }

    /**
     * Unlike the auto-request variant, this makes no network request. `showMaterial` can only
     * fetch what is already available.
     */
    override fun checkAndShowMaterial() {
        ObjectHelper.requireNonNull(material, StringFog.decrypt(""))
        val sourceName: Int = material!!.davinciId
        wwkk.log(TAG(), StringFog.decrypt("") + sourceName + StringFog.decrypt(""))
        wwkk.dp().recordADFeaturePv(sourceName, dpMap)
        // The MD5 of token, separator and current millis gives one id per show attempt. The
        // should-show, shown, click and close events of that attempt share it.
        val eventId: String =
            Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        val canLoadResult = canLoadAd()
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == canLoadResult) {
            wwkk.dp().recordADShouldShow(sourceName, dpMap, eventId)
            showMaterial(sourceName, eventId)
        } else {
            // The refusal reason is recorded here. The auto-request variant fails without
            // recording it.
            recordShownFailed(canLoadResult)
            this.showCallback.callFailNoNull()
        }
    }

    private fun recordShownFailed(result: String) {
        // Writes the source id and reason into `dpMap` before recording. When `mUsageMap` is set,
        // those keys stay in it for later events.
        wwkk.dp().record(
            DPConst.MATERIAL_SHOW_RESULT,
            dpMap.apply {
                this[StringFog.decrypt("")] = material!!.davinciId
                this[StringFog.decrypt("")] = result
            }
        )
    }

    override fun checkAndShowMaterialAutoRequest() {
        ObjectHelper.requireNonNull(material, StringFog.decrypt(""))
        val sourceName: Int = material!!.davinciId
        wwkk.log(TAG(), StringFog.decrypt("") + sourceName + StringFog.decrypt(""))
        wwkk.dp().recordADFeaturePv(sourceName, dpMap)
        val eventId: String =
            Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        val canLoadResult = canLoadAd()
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == canLoadResult) {
            wwkk.dp().recordADShouldShow(sourceName, dpMap, eventId)
            // A usable cache is shown straight away. Otherwise the material is requested first,
            // and it is shown only when loading finishes.
            if (isCacheMaterial()) {
                showMaterial(sourceName, eventId)
            } else {
                wwkk.fluyt().requestMaterialBySourceName(
                    sourceName,
                    object :
                        LoadMaterialCallBack {
                        override fun onFinished() {
                            wwkk.log(
                                TAG(),
                                StringFog.decrypt("") + sourceName + StringFog.decrypt("")
                            )
                            showMaterial(sourceName, eventId)
                        }

                        override fun onFailed() {
                            wwkk.log(
                                TAG(),
                                StringFog.decrypt("") + sourceName + StringFog.decrypt("")
                            )
                            // A failed request fails `showCallback` without recording a show
                            // result.
                            this@AbstractWKBaseMaterial.showCallback.callFailNoNull()
                        }
                    })
            }
        } else {
            this.showCallback.callFailNoNull()
        }
    }

    override fun showMaterial(sourceName: Int, eventId: String) {
        wwkk.log(TAG(), StringFog.decrypt("") + sourceName + StringFog.decrypt(""))
        // A new popup is fetched only when none is held or the held one has expired. An expired
        // one is destroyed first so it is not leaked.
        if (mPopupMaterial == null || mPopupMaterial!!.isExpired) {
            if (mPopupMaterial != null && mPopupMaterial!!.isExpired) {
                mPopupMaterial?.destroy()
                mPopupMaterial = null
            }
            wwkk.log(TAG(), StringFog.decrypt("") + sourceName + StringFog.decrypt(""))
            mPopupMaterial = wwkk.fluyt().fetchPopupMaterial(sourceName)
        }
        if (mPopupMaterial != null && !mPopupMaterial!!.isExpired) {
            onStartShowMaterial(mPopupMaterial!!)
            // Each show installs fresh wrappers that capture this `sourceName` and `eventId`. They
            // record the event, then forward it to the externally set listener, if any.
            mPopupMaterial!!.setOnMaterialClickListener(object : OnMaterialClickListener {
                override fun onMaterialClick() {
                    wwkk.dp().recordADClick(sourceName, dpMap, eventId)
                    mMaterialClickListener?.onMaterialClick()
                }
            })
            mPopupMaterial!!.setOnMaterialCloseListener(object : OnMaterialCloseListener {
                override fun onMaterialClose() {
                    wwkk.dp().recordADClose(sourceName, dpMap, eventId)
                    mMaterialCloseListener?.onMaterialClose()
                }
            })
            mPopupMaterial!!.showAsPopup()
            wwkk.dp().recordADShown(sourceName, dpMap, eventId)
            // `showCallback` succeeds before the `onShowMaterial` hook runs.
            this@AbstractWKBaseMaterial.showCallback.callSuccessNoNull()
            onShowMaterial(mPopupMaterial!!)

            // Embedded and strip materials are not tracked, so `destroyShownMaterial` never
            // destroys them.
            if (mPopupMaterial !is IEmbeddedMaterial && mPopupMaterial !is IStripMaterial) {
                shownList.add(mPopupMaterial!!)
            }
            // Clearing this makes the next show fetch again. After this point, the shown popup is
            // reachable here only through `shownList`.
            mPopupMaterial = null
            wwkk.log(TAG(), StringFog.decrypt("") + sourceName + StringFog.decrypt(""))
        } else {
            wwkk.log(TAG(), StringFog.decrypt("") + sourceName + StringFog.decrypt(""))

            // A fetch that returned null and one that returned an expired popup are recorded with
            // different reason strings.
            if (null == mPopupMaterial)
                recordShownFailed(StringFog.decrypt(""))
            else
                recordShownFailed(StringFog.decrypt(""))

            mPopupMaterial?.destroy()
            mPopupMaterial = null
            this@AbstractWKBaseMaterial.showCallback.callFailNoNull()
        }
    }

    /**
     * The reason string is compared against `FluytManager.CHECK_SHOW_STATUS_SUCCESS` by every
     * check method.
     */
    override fun canLoadAd(): String {
        return wwkk.fluyt().checkCanLoadWithReason()
    }

    fun setClickListener(listener: OnMaterialClickListener?) {
        mMaterialClickListener = listener
    }

    fun setCloseListener(listener: OnMaterialCloseListener?) {
        mMaterialCloseListener = listener
    }

    /**
     * Subclass hook, called after a successful show and its success callback.
     */
    protected open fun onShowMaterial(material: IPopupMaterial) {}

    protected fun onStartShowMaterial(material: IPopupMaterial) {}

    fun destroyShownMaterial() {
        // The list is copied and cleared before destroying. It ends empty even if a destroy
        // throws, and one failure does not skip the rest.
        val tempList = ArrayList(shownList)
        shownList.clear()
        for (it in tempList) {
            try {
                it.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun destroyCacheMaterial() {
        mPopupMaterial?.let {
            try {
                it.destroy()
                // If `destroy` throws, `mPopupMaterial` stays set and still counts toward
                // `isCacheMaterial`.
                mPopupMaterial = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Receives one `onSuccess` or `onFail` per request or show attempt, through the null-tolerant
     * helpers below.
     */
    interface SimpleCallback {
        fun onSuccess()
        fun onFail()
    }

    fun TAG(): String {
        // Uses the runtime subclass name, so logs name the concrete material type.
        return this.javaClass.simpleName
    }

    companion object {
        val MATERIAL_TYPE = StringFog.decrypt("")

        /**
         * Lets callers invoke an unset callback, which is then a no-op.
         */
        internal fun SimpleCallback?.callFailNoNull() {
            this?.onFail()
        }

        internal fun SimpleCallback?.callSuccessNoNull() {
            this?.onSuccess()
        }
    }
}

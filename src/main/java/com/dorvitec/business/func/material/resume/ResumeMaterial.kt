/*
 * Shows a cached resume material when the app comes back to the foreground, using a separate
 * Activity that only hosts it. The singleton registers a ResumeActivityLifecycleCallbacks when it
 * is created and receives that callback's foreground, background and started events. On
 * foreground, if the main-class Activity has a cached material, its hash is recorded and
 * WKBaseResumePreActivity is launched. A later onActivityStarted for that same hash shows the
 * material and requests another one. On background it requests a fresh material, destroys any
 * shown one for main-class Activities and clears the recorded hash.
 */
package com.dorvitec.business.func.material.resume

import android.app.Activity

import androidx.lifecycle.LifecycleObserver

import com.android.fluyt.sdk.Fluyt
import com.gold.miner.mania.StringFog
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.base.WKBaseMainBaseActivity
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.func.material.CountDownListener
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

/**
 * 基于生命周期的物料，应用回到前台时通过一个无逻辑的 Activity 展示 resume 物料
 *
 */
class ResumeMaterial private constructor() : AbstractWKBaseMaterial(), LifecycleObserver,
    ResumeActivityLifecycleCallbacks.OnStatusChangeListener {

    private val mLifecycleCallback = ResumeActivityLifecycleCallbacks()

    // 物料开关
    var isEnable = false

    //主 Activity 的类对象
    private var mMainClass: Class<*> = WKBaseMainBaseActivity::class.java

    // 过滤掉的 Activity 类名
    private val mExcludeClass = ArrayList<String>()

    /**
     * Hash of the main Activity that is waiting for the material to be shown; 0 means nothing is
     * pending, and both the background event and a matching start reset it.
     */
    private var mResumeActivityHash = 0

    /**
     * Length of the pre-page countdown in milliseconds, read again by WKBaseResumePreActivity each
     * time it is created.
     */
    internal var countDownMillis = 3 * 1000L

    internal var countDownListener: CountDownListener? = null

    // 未单独设置时，使用账号配置中的 resume 物料
    override var material: AccountConfig.MaterialBean? = null
        get() = field
            ?: wwkk.account().material?.resume
            ?: throw RuntimeException(StringFog.decrypt(""))

    companion object {
        @Volatile
        private var sIns: ResumeMaterial? = null

        // Evaluated once when the companion is initialised, so every access returns the same
        // object and the init block registers the lifecycle callback only once.
        val instance: ResumeMaterial = sIns ?: synchronized(this) {
            sIns ?: ResumeMaterial().also { sIns = it }
        }
    }

    init {
        // The listener is set before registering, so the first event the callback receives already
        // has a receiver.
        mLifecycleCallback.onStatusChangeListneer = this
        wwkk.app().registerActivityLifecycleCallbacks(mLifecycleCallback)
    }

    private fun hasBackupConfig(): Boolean {
        // The !! cannot fail here, because the material getter throws rather than return null.
        return Fluyt.armadaManager.hasBackupMaterialConfig(material!!.davinciId)
    }

    /**
     * Both checks run in order, so when the network is down and initialisation has not finished,
     * the later initialising status overwrites the network one; with neither problem the success
     * status is returned.
     */
    private fun checkCanLoad():String{
        var status = FluytManager.CHECK_SHOW_STATUS_SUCCESS
        val isNetAvailable = Utils.isNetworkAvailable(
            wwkk.app().applicationContext
        )
        if (!isNetAvailable) {
            status = FluytManager.CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE
        }
        if (wwkk.initStatus() == null || wwkk.initStatus() == wwkk.WKBaseInitStatus.NONE) {
            status = FluytManager.CHECK_SHOW_STATUS_WKBASE_INITIALIZING;
        }
        return status
    }
    /**
     * 是否 允许请求
     */
    override fun canLoadAd(): String {
        // When a backup material config exists for this davinciId, only the network and init state
        // are checked here; otherwise the status and its reason come from the Fluyt manager.
        return if(hasBackupConfig()){
            checkCanLoad()
        }else{
           wwkk.fluyt().checkCanLoadWithReason()
        }
    }

    /*
    * 设置主 Activity 的类对象
    * @see [mMainClass]
     */
    fun setMainClass(mMainClass: Class<*>) {
        this.mMainClass = mMainClass
    }

    override fun onApplicationForeground(activity: Activity) {
        if (!isEnable) {
            return
        }
        // isAssignableFrom accepts the configured class and any subclass of it, so subclasses of
        // the main Activity also trigger the resume flow.
        if (mMainClass.isAssignableFrom(activity.javaClass)) {
            if (mExcludeClass.contains(activity.javaClass.canonicalName) || wwkk.material().isFluytActivity(activity)) {
                wwkk.log(
                    TAG(),
                    StringFog.decrypt("") + activity.javaClass.simpleName + StringFog.decrypt("")
                )
                return
            }
            // Only a material already in cache is shown; otherwise nothing is launched and the
            // pending hash stays as it was.
            if (isCacheMaterial()) {
                mResumeActivityHash = activity.hashCode()
                // 启动无逻辑 Activity
                WKBaseResumePreActivity.start(wwkk.app().applicationContext)
            } else {
                wwkk.log(TAG(), StringFog.decrypt(""))
            }
        } else {
            wwkk.log(TAG(), StringFog.decrypt("") + mMainClass.simpleName)
        }
    }

    override fun onApplicationBackground(activity: Activity) {
        if (!isEnable) {
            return
        }
        checkAndRequestMaterial()
        if (mMainClass.isAssignableFrom(activity.javaClass)) {
            destroyShownMaterial()
        }
        // Cleared even when nothing was shown, so a later start of the same Activity shows nothing
        // until a new foreground event records it again.
        mResumeActivityHash = 0
    }

    override fun onActivityStarted(activity: Activity) {
        // Matches only the Activity recorded in onApplicationForeground; resetting the hash
        // afterwards means the material is shown once per foreground.
        if (mResumeActivityHash == activity.hashCode()) {
            checkAndShowMaterial()
            checkAndRequestMaterial()
            mResumeActivityHash = 0
        }
    }

    /**
     * 添加被排除的 Activity
     */
    fun addExcludeActivityClass(c: Class<out Activity>) {
        // Entries are canonical names kept in an ArrayList, so adding a class twice stores it
        // twice, and it stays excluded until removeExcludeActivityClass has been called twice.
        mExcludeClass.add(c.canonicalName)
    }

    /**
     * 移除被排除的 Activity
     */
    fun removeExcludeActivityClass(c: Class<out Activity>) {
        mExcludeClass.remove(c.canonicalName)
    }

    /**
     * 添加被排除的 Activity
     */
    fun addAllExcludeActivityClasses(list: List<Class<out Activity>>?) {
        // A null or empty list leaves the exclusions unchanged.
        if (list == null || list.size == 0) {
            return;
        }
        for (clz in list) {
            addExcludeActivityClass(clz)
        }
    }
}

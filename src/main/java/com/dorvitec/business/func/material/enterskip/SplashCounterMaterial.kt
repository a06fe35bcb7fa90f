/*
 * Builds a splash view with a countdown label and a skip button, and fetches an embedded material
 * for one ad space through the fluyt manager. The finish listener is called when the countdown
 * reaches zero, when skip is pressed, when the material is closed, or when the activity starts
 * again after a material was shown. A single shared instance observes the host activity's
 * lifecycle once init is called. On create, a background task reads the countdown length from
 * function config into shared preferences; resume schedules the one-second timer, pause cancels
 * it, and destroy detaches the view, the observer and the ad space. Call setAdSpace and init
 * before reading view; view resets state and starts the load, while the timer only starts on
 * resume.
 */
package com.dorvitec.business.func.material.enterskip

import android.os.AsyncTask
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gold.miner.mania.StringFog
import com.dorvitec.business.R
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.fluyt.WKBaseMaterialViewCompat
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import org.json.JSONArray
import org.json.JSONException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

class SplashCounterMaterial private constructor() : LifecycleObserver {

    /**
     * Set only after a fetched material has been registered; onActivitySTART reads it to decide
     * whether returning to the activity should finish.
     */
    var isShownEnterMaterial = false
        private set
    var isEnable = false
    /**
     * False until the first ON_START after view is built, so that first start never finishes and
     * only a later one can.
     */
    private var mIsStart = false

    companion object {
        /**
         * Shared-preferences key under which UpdateConfigTask stores the countdown seconds and
         * onSuccess reads them back.
         */
        var KEY_COUNTDOWN = StringFog.decrypt("刡孬愚弭抂倦呖敬匸嘠櫕")
        var DEFAULT_SPLASH_TIME = 3

        /**
         * Seconds counted while no material has arrived; onSuccess replaces the count with the
         * stored config value.
         */
        private var DEFAULT_MATERIAL_LOAD_TIME = 3
        /**
         * A single thread, so config tasks run one after another.
         */
        private val sExecutorService = Executors.newSingleThreadExecutor()

        @Volatile
        private var sInstance: SplashCounterMaterial? = null
        /**
         * Built once when the companion is initialised; it fills sInstance, which init and
         * onActivityDestroy use as the observer to add and remove.
         */
        val INSTANCE: SplashCounterMaterial = run {
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) {
                        sInstance = SplashCounterMaterial()
                    }
                }
            }
            sInstance!!
        }
    }

    private var mOnFinishListener: OnFinishListener? = null
    // ad space id used for the enter-skip material
    private var enterSkipDavinciId = 0
    fun setAdSpace(id: Int) {
        this.enterSkipDavinciId = id
    }

    fun setOnFinishListener(onFinishListener: OnFinishListener?) {
        mOnFinishListener = onFinishListener
    }

    /**
     * Each read inflates a new layout, resets the countdown state and starts a new material fetch,
     * so read it once per splash.
     */
    val view: View?
        get() {
            initData()
            initView()
            return mRoot
        }

    private var mRoot: View? = null
    private var mLaunchTimer: TextView? = null
    private var mFluytView: WKBaseMaterialViewCompat? = null
    private var mVanishContainer: View? = null

    /**
     * Written by posted timer blocks and fetch callbacks and read in the posted block, all on the
     * main thread.
     */
    @Volatile
    internal var mCurrentTime = DEFAULT_MATERIAL_LOAD_TIME
    private var mTimerTask: TimerTask? = null
    private val mTimer = Timer()

    private fun checkCanShowMaterial(): Boolean {
        return true
    }

    private fun isCountDown(): Boolean {
        return true
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so the field is cleared to let
     * startCountDown create a fresh task.
     */
    fun cancelTask() {
        if (mTimerTask != null) {
            mTimerTask!!.cancel()
            mTimerTask = null
        }
    }

    /**
     * Runs on the Timer thread, but posts each tick to the label so text changes and finishing
     * happen on the main thread.
     */
    inner class LTimerTask : TimerTask() {
        override fun run() {
            if (mLaunchTimer != null) {
                mLaunchTimer!!.post {
                    wwkk.log(StringFog.decrypt("刢寧愬"), mCurrentTime.toString() + StringFog.decrypt("愬天冖"))
                    // The pre-decrement shows the new value: from 3 the label reads 2, 1, 0 on
                    // successive ticks, and the tick that reaches 0 finishes.
                    if (mCurrentTime > 0 && mLaunchTimer != null) {
                        mLaunchTimer!!.text = String.format(Locale.getDefault(), StringFog.decrypt("匤X孜"), --mCurrentTime)
                    }
                    // Also catches a configured count of zero or less, which finishes on the first
                    // tick without changing the label.
                    if (mCurrentTime <= 0) {
                        onTimerTrigger()
                        cancelTask()
                    }
                }
            }
        }
    }

    /**
     * A lifecycle replays earlier events to a newly added observer, so onActivityCreate still runs
     * if this is called after the activity was created.
     */
    fun init(activity: AppCompatActivity, onFinishListener: OnFinishListener) {
        sInstance!!.setOnFinishListener(onFinishListener)

        mLifecycle = activity.lifecycle
        mLifecycle!!.addObserver(sInstance!!)
    }

    private fun initData() {
        mCurrentTime = DEFAULT_MATERIAL_LOAD_TIME
        // A fresh task, since an earlier one may have been cancelled.
        mTimerTask = LTimerTask()
        isShownEnterMaterial = false
        mIsStart = false
    }

    private fun startToNext() {
        if (mOnFinishListener != null) {
            mOnFinishListener?.onFinish()
        }
    }

    private fun startCountDown() {
        if (mTimerTask == null) {
            mTimerTask = LTimerTask()
        }
        // First tick one second after scheduling, then one every second.
        mTimer.schedule(mTimerTask, 1000, 1000)
    }

    internal fun onTimerTrigger() {
        startToNext()
    }

    private fun initView() {
        mCurrentTime = DEFAULT_MATERIAL_LOAD_TIME
        // Inflated with no parent; the host adds it, and onActivityDestroy removes it from that
        // parent.
        mRoot = LayoutInflater.from(wwkk.app()).inflate(R.layout.item_enterskip, null)
        mLaunchTimer = mRoot!!.findViewById(R.id.tv_launch_timer)
        mLaunchTimer!!.text = String.format(Locale.getDefault(), StringFog.decrypt("匤X孜"), mCurrentTime)
        mLaunchTimer!!.visibility = if (isCountDown()) View.VISIBLE else View.GONE
        mFluytView = mRoot!!.findViewById(R.id.av_launch_ad_container)
        mVanishContainer = mRoot!!.findViewById(R.id.tv_aut_vanish_container)
        val adContainer = mRoot!!.findViewById<View>(R.id.rl_ad_container)!!
        val screenWidth = wwkk.app().resources.displayMetrics.widthPixels
        // Keeps a 360:480 minimum shape: a screen 1080 px wide gives a minimum height of 1440 px.
        adContainer.minimumHeight = screenWidth * 480 / 360
        mRoot!!.findViewById<View>(R.id.btn_launch_skip)!!.setOnClickListener {
            startToNext()
            wwkk.dp().record(DPConst.ENTER_SKIP_CLICK_SKIP)

        }

        // MD5 of the token, fixed text and current time; the same id ties the should-show and
        // shown records of this one load.
        val eventId = Utils.getStringMD5(wwkk.token + StringFog.decrypt("刘栻") + System.currentTimeMillis())
        val adSpace = enterSkipDavinciId
        wwkk.dp().recordADFeaturePv(adSpace)

        // Without network or a finished init, nothing is fetched and the default countdown runs
        // out to finish.
        if (checkCanLoad() ) {
            wwkk.dp().recordADShouldShow(adSpace, eventId)
            wwkk.fluyt().fetchEmbeddedMaterialByNet(adSpace,
                    object : FluytManager.OnEmbeddedMaterialFetchCallback {
                        override fun onSuccess(material: IEmbeddedMaterial) {
                            // the view was destroyed before the material arrived
                            if (mRoot == null) {
                                return
                            }
                            // Restarts the count from the configured seconds, or 3 when nothing
                            // has been stored yet.
                            mCurrentTime = SharePreUtils.getInstance().getInt(KEY_COUNTDOWN, DEFAULT_SPLASH_TIME)
                            mVanishContainer!!.visibility = View.VISIBLE
                            mLaunchTimer!!.text = String.format(Locale.getDefault(), StringFog.decrypt("匤X孜"), mCurrentTime)

                            val onMaterialClickListener = object : OnMaterialClickListener {
                                override fun onMaterialClick() {
                                    // Stopping the count lets the user follow the material;
                                    // returning to the activity then finishes through
                                    // onActivitySTART.
                                    cancelTask()
                                }
                            }
                            val onMaterialCloseListener = object : OnMaterialCloseListener {
                                override fun onMaterialClose() {
                                    startToNext()
                                }
                            }
                            material.setOnMaterialClickListener(onMaterialClickListener)
                            material.setOnMaterialCloseListener(onMaterialCloseListener)

                            mFluytView!!.registerCustomMaterialView(EnterSkipTemplate(), material)
                            wwkk.dp().recordADShown(adSpace, eventId)
                            isShownEnterMaterial = true

                        }

                        // On failure the default countdown keeps running and finishes as usual.
                        override fun onFailed() {
                        }
                    })
        }
    }

    private var mLifecycle: Lifecycle? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onActivityCreate() {
        processFunctionConfig()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume() {
        if (checkCanShowMaterial()) {
            startCountDown()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onActivitySTART() {
        // Cancelling first keeps the timer from calling the finish listener a second time.
        if (isShownEnterMaterial && mIsStart) {
            cancelTask()
            startToNext()
        }
        mIsStart = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause() {
        cancelTask()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        // Detaching the root from its parent and clearing the field lets onSuccess see that a late
        // material has no view to fill.
        if (mRoot != null) {
            (mRoot!!.parent as ViewGroup).removeView(mRoot)
            mRoot = null
        }

        mOnFinishListener = null
        // Releases the ad space in the fluyt manager.
        wwkk.fluyt().finish(enterSkipDavinciId)

        if (mLifecycle != null) {
            mLifecycle!!.removeObserver(sInstance!!)
            mLifecycle = null
        }
        cancelTask()
    }

    private fun checkCanLoad(): Boolean {
        val connected = Utils.isNetworkAvailable(wwkk.app().applicationContext)
        // A null or NONE init status counts as not initialised.
        return (wwkk.initStatus() != null
                && wwkk.initStatus() != wwkk.WKBaseInitStatus.NONE
                && connected)
    }

    /**
     * doInBackground runs on the shared executor and onPostExecute on the main thread, so the
     * preference is written on the main thread before later reads use it.
     */
    private inner class UpdateConfigTask(private val mAdSpace: Int) : AsyncTask<Any?, Any?, Int>() {
        override fun onPostExecute(countDownTime: Int?) {
            SharePreUtils.getInstance().putInt(KEY_COUNTDOWN, countDownTime!!)
            wwkk.log(StringFog.decrypt("匴天妊忇抖匵呈傴孧匸昑愡敜") + countDownTime)
        }

        override fun doInBackground(vararg params: Any?): Int {
            var countDownTime = DEFAULT_SPLASH_TIME
            if (mAdSpace > 0 && wwkk.fluyt().armadaManager != null) {
                val functionConfig = wwkk.fluyt().armadaManager.updateFunctionConfig(enterSkipDavinciId)
                if (functionConfig != null && !TextUtils.isEmpty(functionConfig.functionConfig)) {
                    try {
                        val array = JSONArray(functionConfig.functionConfig)

                        // Only the first object's field is used; a missing field, bad JSON or
                        // non-numeric text keeps the default 3, while text such as "5" gives 5.
                        if (array.length() > 0) {
                            val obj = array.getJSONObject(0)
                            val value = obj.optString(StringFog.decrypt("佴Ⅱ汿刂呋"))
                            if (!TextUtils.isEmpty(value)) {
                                try {
                                    countDownTime = value.toInt()
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            return countDownTime
        }
    }

    private fun processFunctionConfig() {
        UpdateConfigTask(enterSkipDavinciId).executeOnExecutor(sExecutorService)
    }

    /**
     * Requests a material only when none is cached, so repeated calls do not fetch again.
     */
    fun cacheMaterial() {
        if (!wwkk.fluyt().hasCache(enterSkipDavinciId)) {
            wwkk.fluyt().requestMaterialBySourceName(enterSkipDavinciId)
        }
    }
}

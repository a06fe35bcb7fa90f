/*
 * Tracks how long pages and the app as a whole stay visible, and reports each measurement as a
 * key-value map through wwkk.dp().recordNoFireBase. The lifecycle callback is built with this
 * instance and reports foreground and background switches to it, while pages call the traceStart,
 * traceEnd and fragment methods themselves. Durations of activity and fluyt pages are added to
 * per-session totals that are also written to SharePreUtils, so totals left by an earlier process
 * can be reported on the next register call. After the app has stayed in the background longer
 * than maxAllowableInterval, the totals are flushed and appSessionId is cleared. A later return to
 * the foreground then generates a new session id.
 */
package com.dorvitec.business.func.apptracer

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log

import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment

import com.gold.miner.mania.StringFog
import com.space.common.performance.MonitorCompat
import com.dorvitec.business.base.WKBaseFragment
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

import java.lang.ref.WeakReference

/**
 * Created only through registerInstance, and passes itself to WKBaseActivityLifecycleCallback so
 * that its foreground and background callbacks receive the switches.
 */
internal class AppTracerImpl private constructor() : AppTracerManager ,AppStateChangedListener{


    /**
     * Main-looper handler that runs the delayed enterBackgroundRunnable; destroy clears everything
     * posted to it.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    //Activity lifecycleCallBack
    private val mWKBaseActivityLifecycleCallback = WKBaseActivityLifecycleCallback(this)
    //Activity trace map
    private val pageTraceMap = ArrayMap<String, Long>()
    //Activity's Fragment visible map
    private val visibleToUserMap = ArrayMap<String, Boolean>()
    //Activity's FragmentActivity isChangingConfigurations map
    private val configurationStateMap = ArrayMap<String, Boolean>()
    /**
     * Every record map copies whatever value this holds at that moment; enterBackgroundRunnable
     * clears it and refreshAppSessionId replaces it.
     */
    override var appSessionId = StringFog.decrypt("")
    override var pageSessionId = StringFog.decrypt("")

    /**
     * Keeps the lifecycle callback from being added twice; register sets it under the instance
     * lock and unregister clears it.
     */
    private var isRegistered = false


    override val topActivity: String?
        get() = mWKBaseActivityLifecycleCallback.topActivity

    /**
     * Background means the callback reports no top activity; TextUtils.isEmpty treats null and ""
     * alike.
     */
    override fun isApplicationInBackground(): Boolean {
        return TextUtils.isEmpty(mWKBaseActivityLifecycleCallback.topActivity)
    }

    /**
     * Returns the top activity name while one is reported, otherwise null, so one call gives both
     * the state and the name.
     */
    override fun isApplicationInForeground(): String? {
        val topActivity = mWKBaseActivityLifecycleCallback.topActivity
        return if (TextUtils.isEmpty(topActivity)) null else topActivity
    }

    override fun init() {

    }

    override fun create() {

    }

    @Synchronized
    override fun register(application: Application) {
        if (!isRegistered){
            isRegistered = true
            application.registerActivityLifecycleCallbacks(mWKBaseActivityLifecycleCallback)
        }
        // Reports totals stored by an earlier run and zeroes them, so a repeat call with nothing
        // traced in between finds zeros and records nothing.
        fixSessionTimeRecord()
    }

    override fun unregister(application: Application) {
        application.unregisterActivityLifecycleCallbacks(mWKBaseActivityLifecycleCallback)
        isRegistered = false
    }



    /**
     * Only stamps a start time; a later traceEnd with the same tag turns it into a duration, and a
     * second start before that end replaces the first.
     */
    override fun traceStart(tag: String) {
        pageTraceMap[tag] = SystemClock.uptimeMillis()
    }

    override fun traceStart(tag: String, type: PageType) {
        pageTraceMap[tag] = SystemClock.uptimeMillis()
        val pageTypeName = PageType.getPageType(tag, type)
        if (PageType.activity.name == pageTypeName) {//Activity
            // Counts an R open for the first activity-type page in a foreground period only when
            // the page that brought the app forward was not activity type; otherwise
            // onAppEnterForeground has already counted it.
            if (!mEnterForegroundByActivityType) {
                mEnterForegroundByActivityType = true
                recordAppOpen(tag, PAGE_NAME_R_OPEN_COUNT)
            }
        }
    }


    override fun traceEnd(tag: String, isActivity: Boolean, type: PageType) {
        traceEnd(tag, isActivity, type, null)
    }


    override fun traceEnd(
        tag: String,
        isActivity: Boolean,
        type: PageType,
        map: Map<String, Any>?
    ) {
        // Start and end both use uptimeMillis, so time spent in deep sleep is not counted in the
        // page duration.
        val endTime = SystemClock.uptimeMillis()
        val startTime = pageTraceMap[tag]
        // Without a matching traceStart nothing is recorded, and removing the entry makes a
        // repeated traceEnd for the same tag a no-op.
        startTime?.let {
            pageTraceMap.remove(tag)
            // Example: a start at 10000 and an end at 13500 give a duration of 3500 ms.
            val duration = endTime - startTime
            val pageTypeName = PageType.getPageType(tag, type)

            //cache this session id
            SharePreUtils.getInstance().putString(SP_KEY_CACHE_APP_SESSION, appSessionId)

            //Activity page duration record divide into two pieces
            if (PageType.activity.name == pageTypeName || PageType.fluyt.name == pageTypeName){
                // A 3000 ms activity page adds 3000 to both totals, while a 2000 ms fluyt page
                // adds only to this one; each new total is written straight to storage so it
                // survives a restart, together with the session id cached just above.
                accumulativeDurationInOnceSession += duration
                saveDuration(SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION, accumulativeDurationInOnceSession)
            }
            if (PageType.activity.name == pageTypeName){
                accumulativeRealDurationInOnceSession += duration
                saveDuration(SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION, accumulativeRealDurationInOnceSession)
            }

            val data = HashMap<String, Any>()
            data[KEY_PAGE_NAME] = tag
            data[KEY_DURATION] = duration
            data[KEY_START_TIME] = startTime
            data[KEY_END_TIME] = endTime
            data[KEY_SESSION_ID] = appSessionId
            data[KEY_PAGE_TYPE] = pageTypeName
            // For activity pages, the previous and current top activities become the from and to
            // pages, and empty names are left out.
            if (isActivity) {
                var prePage: String? = mWKBaseActivityLifecycleCallback.lastTopActivity
                if (prePage != null && prePage.length > 0) {
                    data[KEY_FROM_PAGE] = prePage
                }
                val curPage: String? = mWKBaseActivityLifecycleCallback.topActivity
                if (curPage != null && curPage.length > 0) {
                    data[KEY_TO_PAGE] = curPage
                }
            }
            // Caller entries are added last, so they overwrite any built-in key of the same name.
            map?.let {
                data.putAll(it)
            }
            wwkk.dp().recordNoFireBase(RECORD_PATH, data)
            if (wwkk.isDebug){
                Log.v(TAG, StringFog.decrypt("") + tag + StringFog.decrypt("") + data)
                Log.v(TAG, StringFog.decrypt("") + tag + StringFog.decrypt("") + duration)
            }
        }
    }



    /**
     * Refreshes the page session id and starts a trace, unless the last end for this name happened
     * during a configuration change or the fragment was last reported hidden; unknown visibility
     * counts as visible.
     */
    override fun traceFragmentStart(pageName: String) {
        val changingConfiguration = configurationStateMap.get(pageName)
        // During a configuration change the earlier trace was not ended, so skipping here keeps
        // its original start time and the page is timed as one visit.
        if (changingConfiguration == null || !changingConfiguration){
            val isVisible = visibleToUserMap.get(pageName)
            if (isVisible == null || isVisible){
                visibleToUserMap[pageName] = true
                refreshPageSessionId()
                traceStart(pageName)
            }
        }
    }

    override fun traceFragmentEnd(fragment: Fragment, pageName: String) {
        traceFragmentEnd(fragment,pageName,null)
    }

    override fun traceFragmentEnd(
        fragment: Fragment,
        pageName: String,
        map: Map<String, Any>?
    ) {
        // A fragment with no activity counts as not changing configuration.
        val isChangingConfigurations = fragment.activity?.isChangingConfigurations ?: false
        // Stored even when false, which lets traceFragmentStart run again for this name once a
        // configuration change is over.
        configurationStateMap[pageName] = isChangingConfigurations
        if (!isChangingConfigurations){
            val isVisible = visibleToUserMap[pageName]
            // Removing the entry after ending means the next traceFragmentStart sees null and
            // treats the fragment as visible.
            if (isVisible != null && isVisible){
                traceEnd(pageName, false, PageType.fragment,map)
                visibleToUserMap.remove(pageName)
            }
        }
    }

    override fun traceFragmentIsVisibleToUser(
        fragment: Fragment,
        pageName: String,
        isVisibleToUser: Boolean
    ) {
        val isChangingConfigurations = fragment.activity?.isChangingConfigurations ?: false
        val old = visibleToUserMap[pageName]
        // A change is any report with no earlier value or a different one: null then true changes,
        // true then true does not, false then true does.
        val visibleToUserChanged = !(old != null && old == isVisibleToUser)
        // Stored before the checks below, so the value is kept even for a fragment not yet added
        // or during a configuration change.
        visibleToUserMap[pageName] = isVisibleToUser
        if (fragment.isAdded && !isChangingConfigurations && visibleToUserChanged){
            if (isVisibleToUser){
                refreshPageSessionId()
                traceStart(pageName)
            }
            else{
                // Extra page info is taken only from WKBaseFragment instances.
                val additionalPageInfo =
                    if (fragment is WKBaseFragment) {
                        fragment.additionalPageInfo
                    } else {
                        null
                    }
                traceEnd(pageName, false, PageType.fragment,additionalPageInfo)
                visibleToUserMap.remove(pageName)
            }

        }

    }

    override fun refreshAppSessionId(activityName: String?) {
        // Starts a new app session: resets its start point, drops the stored and in-memory
        // duration totals, then derives a fresh id.
        mAppSessionActivityTimePoint = ActivityTimePoint.createOrReset(mAppSessionActivityTimePoint, activityName)
        resetCacheDuration()
        val id = Utils.getIdentifier(wwkk.app().applicationContext)
        val curTime = System.currentTimeMillis()
        // The id is the MD5 of Utils.getIdentifier joined with the current wall-clock time, so the
        // time part changes it on each refresh.
        appSessionId = Utils.getStringMD5(id + StringFog.decrypt("") + curTime)
        wwkk.log(TAG, StringFog.decrypt("") + appSessionId)
    }


    /**
     * Built like the app session id but leaves the duration totals untouched.
     */
    override fun refreshPageSessionId() {
        val id = Utils.getIdentifier(wwkk.app().applicationContext)
        val curTime = System.currentTimeMillis()
        pageSessionId = Utils.getStringMD5(id + StringFog.decrypt("") + curTime)
        wwkk.log(TAG, StringFog.decrypt("") + pageSessionId)
    }



    override fun doTest(name: String) {
        
    }

    override fun destroy() {
        wwkk.app().let {
            unregister(it)
        }
        // Also cancels a pending enterBackgroundRunnable, so a session still waiting in the
        // background is not flushed.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Start point of the current app session, used only as the start time in flushed session
     * records.
     */
    private var mAppSessionActivityTimePoint : ActivityTimePoint? = null
    /**
     * Start of the current foreground period, paired with the background point in
     * recordForegroundDuration.
     */
    private var mEnterForegroundActivityTimePoint : ActivityTimePoint? = null
    /**
     * Null until the first background switch, which is how onAppEnterForeground recognises the
     * first foreground.
     */
    private var mEnterBackgroundActivityTimePoint : ActivityTimePoint? = null
    /**
     * Millisecond totals since the session started; the real total counts only activity pages, the
     * other one also fluyt pages.
     */
    private var accumulativeRealDurationInOnceSession = 0L
    private var accumulativeDurationInOnceSession = 0L
    /**
     * True when the page that last brought the app to the foreground is activity type; it gates
     * the R open counts.
     */
    private var mEnterForegroundByActivityType = false

    override fun onAppEnterForeground(activityName: String, activityRef: WeakReference<Activity>) {

        wwkk.log(TAG, StringFog.decrypt("") + activityRef)
        mEnterForegroundActivityTimePoint = ActivityTimePoint.createOrReset(mEnterForegroundActivityTimePoint,activityName)
        // Returning within maxAllowableInterval cancels the pending flush, so the session
        // continues.
        mHandler.removeCallbacks(enterBackgroundRunnable)
        MonitorCompat.get().monitorAppLagOnResume()
        val pageTypeName = PageType.getPageType(activityName, PageType.activity)
        mEnterForegroundByActivityType = PageType.activity.name == pageTypeName
        // The gap is measured on elapsedRealtime from the background point: a return after 90000
        // ms keeps the session, while one after 150000 ms (over 120000) starts a new one and
        // counts an open a while apart.
        mEnterBackgroundActivityTimePoint?.run {
            val duration = SystemClock.elapsedRealtime() - mEnterBackgroundActivityTimePoint!!.elapsedRealtime
            if (duration > maxAllowableInterval){
                refreshAppSessionId(activityName)
                recordAppOpen(activityName,PAGE_NAME_OPEN_COUNT_A_WHILE_APART)
                if (mEnterForegroundByActivityType){
                    recordAppOpen(activityName, PAGE_NAME_R_OPEN_COUNT_A_WHILE_APART)
                }
            }
        } ?: kotlin.run {
            // With no background point yet, the first foreground always starts a new session.
            refreshAppSessionId(activityName)
            recordAppOpen(activityName,PAGE_NAME_OPEN_COUNT_A_WHILE_APART)
            if (mEnterForegroundByActivityType){
                recordAppOpen(activityName, PAGE_NAME_R_OPEN_COUNT_A_WHILE_APART)
            }
        }
        // Plain open counts are recorded on every foreground switch, after any refresh, so they
        // carry the current id.
        recordAppOpen(activityName,PAGE_NAME_OPEN_COUNT)
        if (mEnterForegroundByActivityType){
            recordAppOpen(activityName, PAGE_NAME_R_OPEN_COUNT)
        }

        notifyAppEnterForeground(activityName,activityRef)
    }

    override fun onAppEnterBackground(
        activityName: String,
        activityRef: WeakReference<Activity>
    ) {
        wwkk.log(TAG, StringFog.decrypt("") + activityRef)
        mEnterBackgroundActivityTimePoint = ActivityTimePoint.createOrReset(mEnterBackgroundActivityTimePoint,activityName)
        // Reports the foreground period that just ended; it is skipped while either point is null.
        recordForegroundDuration(mEnterForegroundActivityTimePoint, mEnterBackgroundActivityTimePoint)
        MonitorCompat.get().monitorAppLagOnPause()
        // If no foreground switch arrives within 120000 ms, enterBackgroundRunnable flushes the
        // totals and ends the session.
        mHandler.postDelayed(enterBackgroundRunnable, maxAllowableInterval)
        // The page session ends with every background switch.
        pageSessionId = StringFog.decrypt("")
        notifyAppEnterBackground(activityName,activityRef)
    }


    /**
     * Guarded by synchronizing on the list itself in add, remove and both notify methods.
     */
    private val appStateChangedListeners = arrayListOf<AppStateChangedListener>()
    override fun addAppStateChangedListener(listener: AppStateChangedListener) {
        synchronized(appStateChangedListeners){
            appStateChangedListeners.add(listener)
        }
    }

    override fun removeAppStateChangedListener(listener: AppStateChangedListener) {
        synchronized(appStateChangedListeners){
            appStateChangedListeners.remove(listener)
        }
    }


    //<pageName,pageType>
    internal val registerPageTypeMap = ArrayMap<String,PageType>()

    /**
     * A later registration for the same page name replaces the earlier type.
     */
    override fun registerPageType(pageName: String, pageType: PageType) {
        registerPageTypeMap[pageName] = pageType
    }

    override fun unregisterPageType(pageName: String) {
        registerPageTypeMap.remove(pageName)
    }


    /**
     * Runs on the main thread once the app has stayed in the background for maxAllowableInterval,
     * and reports the totals with time and page fields (hasExtra true), which also zeroes them.
     */
    private val enterBackgroundRunnable = Runnable {
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
        recordOnceSessionTimeByActivity(true
            ,accumulativeDurationInOnceSession
            ,accumulativeRealDurationInOnceSession
            ,appSessionId
        )
        // Cleared so that records made before the next refreshAppSessionId do not reuse the ended
        // session's id.
        appSessionId = StringFog.decrypt("")
    }


    private fun notifyAppEnterBackground(activityName: String,activityRef: WeakReference<Activity>) {
        // Copies the listeners under the lock and calls them outside it, so a listener may add or
        // remove listeners during its callback; null skips the copy when the list is empty.
        val listeners = synchronized(appStateChangedListeners){
            if (appStateChangedListeners.size > 0){
                appStateChangedListeners.toTypedArray()
            }
            else{
                null
            }
        }
        listeners?.forEach {
            it.onAppEnterBackground(activityName,activityRef)
        }
    }

    private fun notifyAppEnterForeground(activityName: String,activityRef: WeakReference<Activity>) {
        val listeners = synchronized(appStateChangedListeners){
            if (appStateChangedListeners.size > 0){
                appStateChangedListeners.toTypedArray()
            }
            else{
                null
            }
        }
        listeners?.forEach {
            it.onAppEnterForeground(activityName,activityRef)
        }
    }




    /**
     * Open-count record: duration 0, count type, the counter name as page name, the tag as to
     * page, and a wall-clock start time.
     */
    private fun recordAppOpen(tag: String,pageName:String) {
        val data = java.util.HashMap<String, Any>()
        data[KEY_PAGE_NAME] = pageName
        data[KEY_PAGE_TYPE] = PageType.count.name
        data[KEY_SESSION_ID] = appSessionId
        data[KEY_DURATION] = 0
        data[KEY_TO_PAGE] = tag
        data[KEY_START_TIME] = System.currentTimeMillis()
        wwkk.dp().recordNoFireBase(RECORD_PATH, data)
        if (wwkk.isDebug) {
            Log.v(TAG, StringFog.decrypt("") + pageName + StringFog.decrypt("") + data)
        }
    }



    private fun recordForegroundDuration(
        startTimePoint: ActivityTimePoint?,
        endTimePoint: ActivityTimePoint?
    ) {
        if (endTimePoint == null || startTimePoint == null){
            return
        }
        // Duration comes from the elapsedRealtime of both points, e.g. a foreground at 50000 and a
        // background at 80000 give 30000 ms; the start and end fields use their timeStamp values
        // instead.
        val durationMill = endTimePoint.elapsedRealtime - startTimePoint.elapsedRealtime
        val data : MutableMap<String,Any> = java.util.HashMap()
        data[KEY_PAGE_NAME] = PAGE_NAME_DIRECT_SESSION_DURATION
        data[KEY_PAGE_TYPE] = PageType.all_duration.name
        data[KEY_SESSION_ID] = appSessionId
        data[KEY_DURATION] = durationMill
        startTimePoint.activityName?.let {
            if (it.isNotEmpty()){
                data[KEY_FROM_PAGE] = it
            }
        }

        endTimePoint.activityName?.let {
            if (it.isNotEmpty()){
                data[KEY_TO_PAGE] = it
            }
        }
        data[KEY_START_TIME] = startTimePoint.timeStamp
        data[KEY_END_TIME] = endTimePoint.timeStamp

        wwkk.dp().recordNoFireBase(RECORD_PATH, data)
    }



    /**
     * Sends totals left in storage with hasExtra false, because the time points held in memory
     * describe this run rather than the one that stored the values.
     */
    private fun fixSessionTimeRecord() {
        val sessionRealDuration = SharePreUtils.getInstance().getLong(SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION,0)
        val sessionDuration = SharePreUtils.getInstance().getLong(SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION,0)
        val appSessionId = SharePreUtils.getInstance().getString(SP_KEY_CACHE_APP_SESSION,StringFog.decrypt(""))?:StringFog.decrypt("")
        wwkk.log(TAG,StringFog.decrypt("") +sessionDuration +StringFog.decrypt("")+sessionRealDuration)

        recordOnceSessionTimeByActivity(false,sessionDuration,sessionRealDuration,appSessionId)
    }

    /**
     * Sends up to two session records, one per nonzero total, then always zeroes both totals in
     * memory and in storage.
     */
    private fun recordOnceSessionTimeByActivity(
        hasExtra:Boolean,
        sessionDuration: Long,
        sessionRealDuration: Long,
        sessionId : String
    ){

        // A zero total means no matching page time was traced, so no record is sent for it.
        if (sessionDuration != 0L){
            val data  = java.util.HashMap<String,Any>()
            data[KEY_PAGE_NAME] = PAGE_NAME_SESSION_DURATION
            data[KEY_PAGE_TYPE] = PageType.all_duration.name
            data[KEY_DURATION] = sessionDuration
            data[KEY_SESSION_ID] = sessionId
            // Extra fields come from the current time points; a null point leaves its fields out,
            // and a null activityName becomes "".
            if (hasExtra){
                mAppSessionActivityTimePoint?.let {
                    data[KEY_START_TIME] = it.timeStamp
                }
                mEnterBackgroundActivityTimePoint?.run {
                    data[KEY_END_TIME] = this.timeStamp
                    data[KEY_TO_PAGE] = this.activityName ?: ""
                }

                mEnterForegroundActivityTimePoint?.run {
                    data[KEY_FROM_PAGE] = this.activityName ?: ""
                }
            }
            wwkk.dp().recordNoFireBase(RECORD_PATH, data)
            if (wwkk.isDebug){
                Log.v(TAG, StringFog.decrypt("") + data)
                Log.d(TAG, StringFog.decrypt("") + sessionDuration + " " + sessionId)
            }
        }

        if (sessionRealDuration != 0L){
            val data  = java.util.HashMap<String,Any>()
            data[KEY_PAGE_NAME] = PAGE_NAME_R_SESSION_DURATION
            data[KEY_PAGE_TYPE] = PageType.all_duration.name
            data[KEY_DURATION] = sessionRealDuration
            data[KEY_SESSION_ID] = sessionId

            if (hasExtra){
                mAppSessionActivityTimePoint?.let {
                    data[KEY_START_TIME] = it.timeStamp
                }
                mEnterBackgroundActivityTimePoint?.run {
                    data[KEY_END_TIME] = this.timeStamp
                    data[KEY_TO_PAGE] = this.activityName ?: ""
                }

                mEnterForegroundActivityTimePoint?.run {
                    data[KEY_FROM_PAGE] = this.activityName ?: ""
                }
            }

            wwkk.dp().recordNoFireBase(RECORD_PATH, data)
            if (wwkk.isDebug){
                Log.v(TAG, StringFog.decrypt("") + data)
                Log.d(TAG, StringFog.decrypt("") + sessionRealDuration + " " + sessionId)
            }
        }
        resetCacheDuration()
    }


    private fun saveDuration(key: String, value: Long) {
        SharePreUtils.getInstance().putLong(key, value)
    }

    /**
     * Called after every flush and when a new session starts, so totals never carry over into the
     * next session.
     */
    private fun resetCacheDuration() {
        saveDuration(SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION, 0)
        saveDuration(SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION, 0)
        accumulativeRealDurationInOnceSession = 0
        accumulativeDurationInOnceSession = 0
    }

    override fun traceEvent(eventName: String, pageType: PageType) {
        traceEvent(eventName, pageType, 0)
    }


    /**
     * One-off events carry the current app session id; the two-argument form passes a duration of
     * 0.
     */
    override fun traceEvent(eventName: String, pageType: PageType, duration: Long) {
        val eventMap = HashMap<String, Any>()
        eventMap[KEY_PAGE_NAME] = eventName
        eventMap[KEY_DURATION] = duration
        eventMap[KEY_PAGE_TYPE] = pageType.name
        eventMap[KEY_SESSION_ID] = appSessionId
        wwkk.dp().recordNoFireBase(RECORD_PATH, eventMap)
        wwkk.logv(TAG, StringFog.decrypt("") + pageType + StringFog.decrypt("") + eventMap)
    }


    companion object {
        /**
         * 2 * 60 * 1000 = 120000 ms, two minutes, used both as the background delay before the
         * flush and as the foreground gap that starts a new session.
         */
        const val maxAllowableInterval = 2 * 60 * 1000L

        @Volatile
        private var instance: AppTracerImpl? = null

        fun registerInstance(){
            wwkk.Ext.appTracerManager = instance ?: synchronized(this){
                instance ?: AppTracerImpl().also {
                    instance = it
                }
            }
        }



        private val TAG = StringFog.decrypt("")
        private val RECORD_PATH= StringFog.decrypt("")
        private val KEY_PAGE_NAME = StringFog.decrypt("")
        private val KEY_DURATION = StringFog.decrypt("")
        private val KEY_START_TIME = StringFog.decrypt("")
        private val KEY_END_TIME = StringFog.decrypt("")
        private val KEY_FROM_PAGE = StringFog.decrypt("")
        private val KEY_TO_PAGE = StringFog.decrypt("")
        private val KEY_SESSION_ID = StringFog.decrypt("")
        private val KEY_PAGE_TYPE = StringFog.decrypt("")

        private val PAGE_NAME_DIRECT_SESSION_DURATION = StringFog.decrypt("")

        //可能多个Activity 在应用的session中累计
        private val PAGE_NAME_SESSION_DURATION = StringFog.decrypt("")
        private val PAGE_NAME_R_SESSION_DURATION = StringFog.decrypt("")
        //应用 打开记数
        private val PAGE_NAME_OPEN_COUNT = StringFog.decrypt("")
        //隔一段时间（sessionid）重新活跃，算做新启动
        private val PAGE_NAME_OPEN_COUNT_A_WHILE_APART = StringFog.decrypt("")
        private val PAGE_NAME_R_OPEN_COUNT = StringFog.decrypt("")
        private val PAGE_NAME_R_OPEN_COUNT_A_WHILE_APART = StringFog.decrypt("")


        /**
         * Storage keys for the two running totals and the last session id, read back by
         * fixSessionTimeRecord.
         */
        private val SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION = StringFog.decrypt("")
        private val SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION = StringFog.decrypt("")
        private val SP_KEY_CACHE_APP_SESSION = StringFog.decrypt("")

    }
}

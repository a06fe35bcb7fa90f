/*
 * Attaches the latest init data to the next resumed activity whose class name BlockedNames reports
 * as blocked, and tears that activity down when it stops. register builds one tracker and installs
 * it both as the application's lifecycle callbacks and as an EventDispatcher init listener. onInit
 * stashes the material and info. onActivityResumed moves them onto the activity's intent extra and
 * into a per-activity map. onActivityStopped reads the extra back, records internal data, closes
 * the material and finishes the activity.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.gardavio.android.armada.cache.ImageTargetRegistry
import com.gardavio.android.armada.core.BaseMaterial
import com.gold.miner.mania.StringFog

class ActivityTrackerHolder {

    companion object {
        private val EXTRA_KEY = StringFog.decrypt("")

        /**
         * The synchronized lazy gives exactly one holder even if several threads read instance for
         * the first time at once.
         */
        private val lazyInstance: Lazy<ActivityTrackerHolder> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                ActivityTrackerHolder()
            }

        val instance: ActivityTrackerHolder by lazyInstance
    }

    private var callbacks: ActivityLifecycleTracker? = null

    /**
     * Each call builds a new tracker, and callbacks refers only to the most recent one.
     */
    fun register(app: Application) {
        val activityTracker = ActivityLifecycleTracker()
        this.callbacks = activityTracker
        app.registerActivityLifecycleCallbacks(activityTracker)
        callbacks?.let {
            EventDispatcher.addInitListener(it)
        }
    }

    inner class ActivityLifecycleTracker :
        Application.ActivityLifecycleCallbacks, EventDispatcher.InitListener {
        private var pendingInfo: ArmadaInfo? = null
        private var pendingMaterial: BaseMaterial? = null
        private var currentActivityName: String? = null
        /**
         * Keyed by Activity.hashCode(); filled in onActivityResumed and drained in
         * onActivityStopped.
         */
        private val activityMaterials = HashMap<Int, BaseMaterial>()

        /**
         * Only the latest values are kept, so a second onInit before a blocked activity resumes
         * overwrites the first pair.
         */
        override fun onInit(material: BaseMaterial?, info: ArmadaInfo?) {
            pendingMaterial = material
            pendingInfo = info
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            // Only activities whose intent carries the extra set in onActivityResumed are recorded
            // and finished; other blocked activities are left running.
            if (BlockedNames.instance.isBlocked(activity.javaClass.canonicalName)) {

                val activityInfo = activity.intent.getParcelableExtra<ArmadaInfo>(EXTRA_KEY)
                if (activityInfo != null) {
                    val map = HashMap<String, Any>()
                    map.put(StringFog.decrypt(""), activityInfo.code)
                    activityInfo.text?.let { map.put(StringFog.decrypt(""), it) }
                    currentActivityName?.let { map.put(StringFog.decrypt(""), it) }
                    ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), map)

                    // Removing the entry keeps the map from holding the material after the
                    // activity is finished.
                    val material = activityMaterials.remove(activity.hashCode())
                    material?.onClose()

                    activity.finish()
                }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            ImageTargetRegistry.removeByActivity(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            // This is recorded for every resumed activity. When A stops because B came to the
            // front, B's resume runs before A's stop, so the name reported is B's.
            currentActivityName = activity.javaClass.canonicalName
            val canonicalName = activity.javaClass.canonicalName

            if (BlockedNames.instance.isBlocked(canonicalName)) {
                // The info stored in the intent is what lets onActivityStopped find it later for
                // this same activity.
                pendingInfo?.let { activity.intent.putExtra(EXTRA_KEY, it) }

                // Associate the pending BaseMaterial instance with this activity.
                pendingMaterial?.let { material ->
                    activityMaterials[activity.hashCode()] = material
                }

                // Clear pending references.
                pendingInfo = null
                // Clearing both fields hands the pending pair to only one blocked activity.
                pendingMaterial = null
            }
        }
    }
}

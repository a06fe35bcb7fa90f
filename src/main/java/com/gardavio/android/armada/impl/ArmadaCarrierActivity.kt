/*
 * Hosts one pop-up ad material inside a full-screen activity, choosing between an embedded poster
 * view and a strip container based on the material's type. onCreate takes the material out of the
 * armada manager by the id in the intent, and lays it out; the click and close listeners later
 * report a click and call finish. On every resume and pause the activity passes the state on to
 * strip materials and may report whether its own class shows up among the recent tasks. finish and
 * onDestroy hand the close and destroy events back to the material.
 */
package com.gardavio.android.armada.impl

import android.app.ActivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gold.miner.mania.StringFog

class ArmadaCarrierActivity : ArmadaBaseActivity() {
    private var popupMaterial: IPopupMaterial? = null
    /**
     * Null until the first recent-tasks report is sent, then holds the last reported result so
     * that unchanged results are skipped.
     */
    private var lastRecentTaskFound: Boolean? = null
    private var resumeCount = 0
    private var pauseCount = 0
    private var recordedCount = 0

    companion object {
        /**
         * Caps recordTaskState at this many reports per activity instance.
         */
        private val maxRecordCount = 2
        val materialIdKey: String = StringFog.decrypt("")
        val styleKey: String = StringFog.decrypt("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_embedded_popup)
        // A missing extra yields id 0, which is passed to withDrawMaterial unchanged.
        val materialId = intent.getLongExtra(materialIdKey, 0L)
        val armadaManager: IArmadaManager? = ArmadaInitializer.sArmada?.armadaManager
        if (armadaManager == null) {
            finish()
            return
        }
        // The cast throws a ClassCastException if the manager returns a non-null material that is
        // not an IPopupMaterial.
        val popupMaterial = armadaManager.withDrawMaterial(materialId) as IPopupMaterial?
        this.popupMaterial = popupMaterial

        if (popupMaterial != null && popupMaterial.isShownTopOnLS) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        val screen: RelativeLayout = findViewById<RelativeLayout>(R.id.ad)!!
        val close: View? = findViewById(R.id.close)

        // Embedded materials get a styled view that fills the screen; the style extra picks both
        // the style class and the type string that travels with later click reports.
        if (popupMaterial != null && popupMaterial is IEmbeddedMaterial) {
            val styleExtra = intent.getStringExtra(styleKey)
            val type: String
            val style: IMaterialViewStyle
            when {
                StringFog.decrypt("").equals(styleExtra, ignoreCase = true) -> {
                    type = StringFog.decrypt("")
                    style = FullScreenPoster1Style(this)
                }
                StringFog.decrypt("").equals(styleExtra, ignoreCase = true) -> {
                    type = StringFog.decrypt("")
                    style = FullScreenPoster2Style(this)
                }
                StringFog.decrypt("").equals(styleExtra, ignoreCase = true) -> {
                    type = StringFog.decrypt("")
                    style = FullScreenExitStyle(this)
                    // This style and the fallback hide the close view, so the ad's own clickable
                    // view is the only built-in way out.
                    close?.visibility = View.GONE
                }
                // Chosen only when the extra differs from this value and the material's space
                // counts as internal to the manager; any other extra, including null, falls
                // through to FullScreen5Style.
                !StringFog.decrypt("").equals(styleExtra, ignoreCase = true)
                        && armadaManager.isInternalSpace(popupMaterial.getMaterialSpace()) -> {
                    type = StringFog.decrypt("")
                    style = FullScreen4Style(this)
                }
                else -> {
                    type = StringFog.decrypt("")
                    style = FullScreen5Style(this)
                    close?.visibility = View.GONE
                }
            }
            // If no material view is created, nothing is added and neither the ad click nor the
            // close listener is set.
            val materialView = ArmadaInitializer.sArmada?.createMaterialView(style)
            materialView?.let {
                it.setMaterial(popupMaterial, type)
                val view = it.view
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                screen.addView(view)
                // Only a child carrying this tag reports ad clicks; if none is found, clicks on
                // the view are not recorded.
                val vClick = view.findViewWithTag<View>(StringFog.decrypt(""))
                vClick?.setOnClickListener(AdClickListener(this, type))
                close?.setOnClickListener(CloseClickListener(this, type))
            }
        } else if (popupMaterial != null && popupMaterial is IStripMaterial) {
            val strip = FrameLayout(this)
            strip.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            screen.addView(strip)
            // The material fills the empty strip itself; the close view is the only listener
            // attached here.
            popupMaterial.addStrip(strip)
            close?.setOnClickListener(StripCloseListener(this))
        } else {
            // Reached when no material was returned or it is neither embedded nor strip, so finish
            // still calls onClose on a non-null material.
            finish()
        }
        tracker?.setSource(ArmadaCarrierActivity::class.java.simpleName)
    }

    private fun recordClick(type: String) {
        // Pauses the tracker before the report, since every caller calls finish right after.
        tracker?.markPaused()

        ArmadaInitializer.sDataCollect?.apply {
            val dictionary: MutableMap<String, Any> = HashMap()

            popupMaterial?.getMaterialSpace()?.apply {
                dictionary[StringFog.decrypt("")] = this
            }
            dictionary[StringFog.decrypt("")] = type
            recordInternalData(StringFog.decrypt(""), dictionary)
        }
    }

    /**
     * Only strip materials react; any other material type is ignored.
     */
    private fun updateStripState(resumed: Boolean) {
        val material = popupMaterial
        material?.run {
            when (this) {
                is IStripMaterial -> {
                    if (resumed) {
                        resume()
                    } else {
                        pause()
                    }
                }
            }
        }
    }

    /**
     * Records whether this activity is found among the recent tasks, only when that state
     * changes and at most [maxRecordCount] times.
     */
    private fun recordTaskState(source: String, callCount: Int) {
        // Gives up quietly without a system service, after two reports, or with no material.
        val activityManager = getSystemService(StringFog.decrypt("")) as ActivityManager?
        if (activityManager == null || recordedCount >= maxRecordCount || popupMaterial == null) return

        var taskFound = false
        var tasks: List<ActivityManager.RecentTaskInfo>? = null
        try {
            // Asks for at most 10 recent tasks; a SecurityException leaves tasks null and the
            // method returns without reporting.
            tasks = activityManager.getRecentTasks(10, ActivityManager.RECENT_IGNORE_UNAVAILABLE)
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        if (tasks == null) return

        for (recent in tasks) {
            val baseActivity =
                recent.baseIntent?.component
            // The match is on the base activity's class name against this class, ignoring case.
            if (baseActivity != null && baseActivity.className.equals(
                    javaClass.name,
                    ignoreCase = true
                )
            ) {
                taskFound = true
                break
            }
        }


        ArmadaInitializer.sDataCollect?.apply {
            // The first result is always reported; later ones only when they flip. For example,
            // found on resume is reported, found on pause is skipped, and not found afterwards is
            // reported, which reaches the limit of 2.
            if(lastRecentTaskFound != null && lastRecentTaskFound == taskFound){
                return
            }

            val dictionary: MutableMap<String, Any> = HashMap()
            dictionary.put(StringFog.decrypt(""), Build.VERSION.SDK_INT)
            dictionary.put(StringFog.decrypt(""), Build.MANUFACTURER)
            dictionary.put(StringFog.decrypt(""), Build.MODEL)
            dictionary.put(StringFog.decrypt(""), Build.BRAND)
            dictionary.put(StringFog.decrypt(""), Build.BOARD)
            dictionary.put(StringFog.decrypt(""), taskFound)
            dictionary.put(StringFog.decrypt(""), source)
            dictionary.put(StringFog.decrypt(""), callCount)

            popupMaterial?.getMaterialSpace()?.apply {
                dictionary[StringFog.decrypt("")] = this
            }
            recordInternalData(StringFog.decrypt(""), dictionary)
            // State changes only when a data collector exists, so without one the limit is never
            // reached.
            this@ArmadaCarrierActivity.lastRecentTaskFound = taskFound
            recordedCount++
        }
    }

    override fun onResume() {
        super.onResume()
        updateStripState(true)
        // The count is passed before it is incremented, so the first resume reports 0.
        recordTaskState(StringFog.decrypt(""), resumeCount)
        resumeCount++
    }

    override fun onPause() {
        super.onPause()
        updateStripState(false)
        recordTaskState(StringFog.decrypt(""), pauseCount)
        pauseCount++
    }

    override fun onBackPressed() {
        try {
            // An IllegalStateException from the default back handling is swallowed so the activity
            // does not crash.
            super.onBackPressed()
        } catch (e: IllegalStateException) {
            // ignored
        }
    }

    override fun finish() {
        super.finish()
        // Runs after every finish call, including the one in onCreate; there the material may
        // still be null.
        popupMaterial?.onClose()
    }

    override fun onDestroy() {
        super.onDestroy()
        popupMaterial?.destroy()
    }

    private var cachedViews: HashMap<Int, View?>? = null

    /**
     * Builds the map lazily. A null lookup result is stored but still searched again on the next
     * call, and found views stay cached until clearViewCache.
     */
    fun findViewCached(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var target = cachedViews?.get(id)
        if (target == null) {
            target = findViewById(id)
            cachedViews?.set(id, target)
        }
        return target
    }

    fun clearViewCache() {
        cachedViews?.clear()
    }

    /**
     * Reports the click with the style's type and then closes the activity.
     */
    private class AdClickListener(
        private val activity: ArmadaCarrierActivity,
        private val type: String
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            activity.recordClick(type)
            activity.finish()
        }
    }

    /**
     * Behaves the same as the ad click listener and reports under the same type string.
     */
    private class CloseClickListener(
        private val activity: ArmadaCarrierActivity,
        private val type: String
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            activity.recordClick(type)
            activity.finish()
        }
    }

    /**
     * Strip materials have no style type, so a fixed value is reported instead.
     */
    private class StripCloseListener(private val activity: ArmadaCarrierActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            activity.recordClick(StringFog.decrypt(""))
            activity.finish()
        }
    }
}

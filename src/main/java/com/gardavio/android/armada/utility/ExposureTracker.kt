package com.gardavio.android.armada.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.view.View
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gold.miner.mania.StringFog
import org.json.JSONArray
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * 广告曝光监控器
 */
class ExposureTracker private constructor(material: BaseMaterial) {

    companion object TrackerFactory {
        private val trackers = mutableListOf<ExposureTracker>()
        private var receiver: BroadcastReceiver? = null

        fun createTracker(material: BaseMaterial): ExposureTracker {
            return ExposureTracker(material).apply {
                trackers.add(this)
            }
        }

        private fun copyTrackers(): List<ExposureTracker> {
            return trackers.toList()
        }
    }

    private val materialSpace: Int = material.getMaterialSpace()
    private val materialType: Int = material.materialType
    private var materialId: String? = null
    private val materialHash: String
    private var viewRef: WeakReference<View?>? = null
    private var obscured: Boolean = false

    var active: Boolean = false
    private var missingViewCount = 0
    private var obscuredCount = 0
    private var zeroAreaCount = 0
    private var lastTickTime: Long = 0
    private var visibleTime: Long = 0
    private var windowVisible: Boolean = true
    private var visiblePercent: Int = 100
    private var occluders = arrayListOf<ViewBounds>()

    init {
        if (material.placement != null) {
            materialId = material.placement
        }
        val sx = materialSpace.toString() + StringFog.decrypt("") +
                materialId + " " + Clock.now()
        materialHash =
            DeviceInfoUtils.instance.digestToHex(sx.toByteArray())
    }

    fun start(view: View) {
        viewRef = WeakReference(view)
        lastTickTime = Clock.now()
        active = true
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    if (intent == null || intent.action == null) {
                        return
                    }
                    when (intent.action) {
                        StringFog.decrypt("") ->
                            copyTrackers().forEach { tracker -> tracker.updateObscured(true) }

                        StringFog.decrypt("") ->
                            if (!DeviceInfoUtils.instance.isKeyguardSecure(context)) {
                                copyTrackers().forEach { tracker -> tracker.updateObscured(false) }
                            }

                        StringFog.decrypt("") ->
                            copyTrackers().forEach { tracker -> tracker.updateObscured(false) }
                    }
                }
            }
            val app = view.context.applicationContext
            app.registerReceiver(receiver, IntentFilter().apply {
                addAction(StringFog.decrypt(""))
                addAction(StringFog.decrypt(""))
                addAction(StringFog.decrypt(""))
            })
        }

        view.postDelayed(VisibilityPoller(view, this), 1000L)

    }

    fun stop() {
        active = false
        trackers.remove(this)
        accumulateVisibleTime()

        ArmadaManager.sDataCollect?.apply {
            recordInternalData(StringFog.decrypt(""), HashMap<String, Any>().apply {
                put(StringFog.decrypt(""), materialHash)
                put(StringFog.decrypt(""), materialSpace)
                put(StringFog.decrypt(""), materialType)
                materialId?.let { put(StringFog.decrypt(""), it) }

                put(StringFog.decrypt(""), missingViewCount)
                put(StringFog.decrypt(""), obscuredCount)
                put(StringFog.decrypt(""), zeroAreaCount)

                put(StringFog.decrypt(""), visibleTime)
            })
        }
    }

    private fun updateObscured(value: Boolean) {
        accumulateVisibleTime()
        if (obscured != value) {
            obscured = value
            report()
        }
    }

    fun update(view: View, windowVisible: Boolean,
               occluders: ArrayList<ViewBounds>) {

        accumulateVisibleTime()

        var needReport = false

        if (this.windowVisible != windowVisible) {
            this.windowVisible = windowVisible
            needReport = true
        }

        val perc = computeVisiblePercent(view, occluders)
        if (abs(perc - visiblePercent) > 1) {
            visiblePercent = perc
            needReport = true
        }

        this.occluders = arrayListOf<ViewBounds>().also { it.addAll(occluders) }

        if (needReport) {
            report()
        }
    }

    private fun computeVisiblePercent(view: View, occluders: List<ViewBounds>): Int {

        val vis = Rect()
        if (view.getGlobalVisibleRect(vis)) {

            val occlusions = arrayListOf<Rect>()
            for (bounds in occluders) {
                val occluded = Rect(vis)
                if (occluded.intersect(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height)) {
                    occlusions.add(occluded)
                }
            }

            val overlapArea = computeOverlapArea(occlusions)

            val visibleArea = (vis.right - vis.left) * (vis.bottom - vis.top) - overlapArea
            val totalArea = view.width * view.height

            return visibleArea * 100 / totalArea
        }

        return 0
    }

    private fun computeOverlapArea(rects: ArrayList<Rect>): Int {
        val xs = rects.flatMap { listOf(it.left, it.right) }.distinct().sorted()
        val ys = rects.flatMap { listOf(it.top, it.bottom) }.distinct().sorted()
        var total = 0
        for (i in 0 until (xs.size - 1)) {
            for (j in 0 until (ys.size - 1)) {
                if (rects.any { it.contains(xs[i], ys[j], xs[i + 1], ys[j + 1]) }) {
                    total += (xs[i + 1] - xs[i]) * (ys[j + 1] - ys[j])
                }
            }
        }
        return total
    }

    private fun accumulateVisibleTime() {
        if (windowVisible && !obscured && visiblePercent > 0) {
            visibleTime += (Clock.now() - lastTickTime)
        }
        lastTickTime = Clock.now()
    }

    private fun report() {
        if (viewRef?.get() == null || !windowVisible) {
            ++missingViewCount
        }
        if (obscured) {
            ++obscuredCount
        }
        if (windowVisible && visiblePercent == 0) {
            ++zeroAreaCount
        }

        ArmadaManager.sDataCollect?.apply {

            recordInternalData(StringFog.decrypt(""), HashMap<String, Any>().apply {
                put(StringFog.decrypt(""), materialHash)
                put(StringFog.decrypt(""), materialSpace)
                put(StringFog.decrypt(""), materialType)
                materialId?.let { put(StringFog.decrypt(""), it) }

                put(StringFog.decrypt(""), visiblePercent)
                put(StringFog.decrypt(""), !windowVisible)
                put(StringFog.decrypt(""), obscured)
                put(StringFog.decrypt(""), !occluders.isEmpty())
                val occludersArr = JSONArray()
                occluders.forEach { o ->
                    occludersArr.put(o.toJson())
                }
                put(StringFog.decrypt(""), occludersArr.toString())
            })
        }
    }

    private class VisibilityPoller(
            view: View,
            private val tracker: ExposureTracker) : Runnable {

        private val viewRef = WeakReference(view)

        override fun run() {
            val view = viewRef.get()
            if (view != null && tracker.active) {

                val occluders =
                    DeviceInfoUtils.instance.getOverlappingViews(view)

                tracker.update(view,
                    DeviceInfoUtils.instance.isViewVisible(view), occluders)

                view.postDelayed(VisibilityPoller(view, tracker), 1000L)
            }
        }
    }

}

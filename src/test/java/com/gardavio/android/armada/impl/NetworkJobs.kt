package com.gardavio.android.armada.impl

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.fluyt.sdk.EmptyArmada
import com.android.fluyt.sdk.EmptyArmadaManager
import com.android.fluyt.sdk.Fluyt
import com.android.fluyt.sdk.FluytTest
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts Fluyt as the app does and names one network for a space through Armada's test config, then
 * drives a material's jobs: request, show in the screen the network opens, click and close.
 */
class NetworkJobs {
    val app = RuntimeEnvironment.getApplication()
    private val assist = FluytTest.Assist()
    val manager: IArmadaManager get() = Fluyt.armadaManager
    val events = mutableListOf<String>()

    /** Starts Fluyt as the app does. */
    fun start() {
        System.setProperty("armada.server", "http://127.0.0.1:1")
        Fluyt.armada = EmptyArmada()
        Fluyt.armadaManager = EmptyArmadaManager()
        Fluyt.initialize(app, assist)
    }

    /** Gives [space] one group with the loader type [type] and its [placement]. */
    fun name(space: Int, type: String, placement: String, createSource: IArmadaManager.(Int) -> Unit) {
        Fluyt.armada.testArmadaConfig.apply {
            skipConfigUpdating(true)
            addGroup(space, arrayOf(type), doubleArrayOf(1.0), 1, false, false, false)
            setDefaultPlacement(type, placement)
        }
        manager.createSource(space)
    }

    /** Requests a material for [space] and waits for the answer: "finished" or "failed". */
    fun request(space: Int): String {
        var answer = ""
        manager.requestMaterial(space, object : LoadMaterialCallBack {
            override fun onFinished() { answer = "finished" }
            override fun onFailed() { answer = "failed" }
        })
        waitFor { answer != "" }
        return answer
    }

    /**
     * Requests each space and checks that it ends as no fill: its loaders were made, but their
     * network check asks for a hidden system-service name (DeviceInfoUtils.isUnmeteredNetwork).
     */
    fun assertNoFill(vararg spaces: Int) {
        for (space in spaces) {
            assertEquals("failed", request(space))
            assertEquals(MtrErCd.NF, manager.getMaterialErrorCode(space))
        }
    }

    /**
     * Creates the loader of [type] for [placement] through its loader-type entry, as a space's
     * controller does, and requests one material: the material, or the failure.
     */
    fun load(type: ConfiguredLoaderType, space: Int, placement: String): Any {
        var answer: Any? = null
        val loader = type.createLoadImpl(space, placement, null)
        loader.setLoadImplListener(object : ILoadImplListener {
            override fun onLoadSucceed(impl: MaterialImpl) { answer = impl }
            override fun onLoadSucceed(impls: List<MaterialImpl>) { answer = impls.single() }
            override fun onLoadFailed(throwable: Throwable) { answer = throwable }
            override fun onLoadFailed(errCode: Int) { answer = errCode }
            override fun onLoadFailed(errCode: Int, reason: String?) { answer = errCode }
            override fun onLoadFailed(reason: String?) { answer = reason ?: "" }
            override fun recordErrorCode(eventName: String, code: Int) {}
            override fun onEcpmUpdated(ecpm: Double) {}
            override fun onEcpmUpdateFailed() {}
        })
        loader.requestMaterial(app, 1)
        waitFor { answer != null }
        return answer!!
    }

    fun waitFor(done: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Notes the material's clicks, closes and, for a rewarded one, its reward or dismissal in [events]. */
    fun listen(material: IMaterial) {
        material.setOnMaterialClickListener(object : OnMaterialClickListener {
            override fun onMaterialClick() { events += "click" }
        })
        material.setOnMaterialCloseListener(object : OnMaterialCloseListener {
            override fun onMaterialClose() { events += "close" }
        })
        (material as? IIncentiveMaterial)?.setIncentiveMaterialListener(object : IIncentiveMaterialListener {
            override fun onRewarded(amount: Float, label: String) { events += "rewarded" }
            override fun onDismiss() { events += "dismissed" }
        })
    }

    fun recordCount(): Int = synchronized(assist.records) { assist.records.size }

    /** Runs [step] and checks that it reached the data collector. */
    fun reports(step: () -> Unit) {
        val before = recordCount()
        step()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("data recorded", recordCount() > before)
    }

    /** Opens the activity that was last started, as the system would. */
    fun <T : Activity> openStarted(type: Class<T>): ActivityController<T> {
        val intent = shadowOf(app).nextStartedActivity
        assertTrue("started ${intent?.component}", intent?.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The stand-in's full-screen ad view. */
    fun adView(activity: Activity): View = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

    /** Closes a full-screen ad as the user does, with Back. */
    fun close(screen: ActivityController<out Activity>) {
        screen.get().onBackPressed()
        screen.pause().stop().destroy()
    }
}

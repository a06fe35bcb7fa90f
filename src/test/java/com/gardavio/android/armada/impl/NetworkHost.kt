package com.gardavio.android.armada.impl

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.fluyt.sdk.EmptyArmada
import com.android.fluyt.sdk.EmptyArmadaManager
import com.android.fluyt.sdk.Fluyt
import com.android.fluyt.sdk.FluytTest
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.ArmadaConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

/**
 * Starts Fluyt (and with it Armada) as the app does and, given a [space], names the network of
 * [entry] for it through the test config; then drives the networks' loaders (through their loader-type
 * entries, as a space's controller does), their materials and the screens they open, waiting for the
 * answers on the main looper.
 */
class NetworkHost(private val space: Int = 0, private val entry: ConfiguredLoaderType? = null, placement: String = "") {

    /** What a loader and its material tell their armada side, and what a material tells the app, in order. */
    class Events : ILoadImplListener, IMaterialImplListener, IIncentiveMaterialImplListener {
        val seen = mutableListOf<String>()
        var materials: List<MaterialImpl> = emptyList()

        override fun onLoadSucceed(impl: MaterialImpl) = onLoadSucceed(listOf(impl))
        override fun onLoadSucceed(impls: List<MaterialImpl>) { materials = impls; seen += "loaded ${impls.size}" }
        override fun onLoadFailed(throwable: Throwable) { seen += "failed $throwable" }
        override fun onLoadFailed(errCode: Int) { seen += "failed $errCode" }
        override fun onLoadFailed(errCode: Int, reason: String?) { seen += "failed $errCode" }
        override fun onLoadFailed(reason: String?) { seen += "failed $reason" }
        override fun recordErrorCode(eventName: String, code: Int) { seen += "error code $code" }
        override fun onEcpmUpdated(ecpm: Double) {}
        override fun onEcpmUpdateFailed() {}
        override fun onSSPShown() { seen += "shown" }
        override fun onClick() { seen += "click" }
        override fun onClose() { seen += "close" }
        override fun onRewarded(amount: Float, type: String) { seen += "rewarded $amount $type" }
        override fun onDismiss() { seen += "dismissed" }
    }

    val app = RuntimeEnvironment.getApplication()
    val assist = FluytTest.Assist()
    val events = Events()
    val manager: IArmadaManager get() = Fluyt.armadaManager

    init {
        System.setProperty("armada.server", "http://127.0.0.1:1")
        Fluyt.armada = EmptyArmada()
        Fluyt.armadaManager = EmptyArmadaManager()
        Fluyt.initialize(app, assist)
        if (entry != null) name(space, entry.name, placement)
        // the networks' SDKs say on the main looper that they have started
        idle()
    }

    /** Gives [space] one group with the loader type [type] and its [placement]. */
    fun name(space: Int, type: String, placement: String, createSource: IArmadaManager.(Int) -> Unit = {}) {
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

    /** Loads one material of the placement and hands it and its loader's answer to [events]. */
    fun load(type: ConfiguredLoaderType, placement: String): MaterialImpl? {
        val loader = type.createLoadImpl(8000, placement, null)
        loader.setLoadImplListener(events)
        loader.requestMaterial(app, 1)
        waitFor { events.seen.isNotEmpty() }
        return events.materials.singleOrNull()?.also {
            it.setMaterialImplListener(events)
            (it as? IncentiveMaterialImpl)?.setIncentiveMaterialImplListener(events)
        }
    }

    /** Requests one material of [placement] for [space]: the material, or "failed <code> <reason>". */
    fun load(type: ConfiguredLoaderType, space: Int, placement: String): Any =
        request(type.createLoadImpl(space, placement, null))

    /**
     * Loads a material as the space's loader does: the network's loader comes from the loader-type
     * entry that the test config names, and the space's own loader wraps what it delivers. (A request
     * on the space stops at hidden system service names in DeviceInfoUtils, and its failure report
     * then breaks the next start of Armada in the process.)
     */
    fun load(impl: LoadImpl = loadImpl()): BaseMaterial {
        val controller = ArmadaManager.getInstance().findAdsSource(space)
        val loader = controller.findOrCreateLoader(entry!!.name, ArmadaConfigStore.getDefaultPlacement(entry.name), 0, null)
        assertNotNull("no loader for ${entry.name}", loader)
        val answer = request(impl)
        assertTrue("load failed: $answer", answer is MaterialImpl)
        loader!!.addMaterial(answer as MaterialImpl)
        return loader.getMaterials().poll()!!
    }

    /** The network's loader for the space, as the entry makes it. */
    fun loadImpl(placement: String = ArmadaConfigStore.getDefaultPlacement(entry!!.name)!!): LoadImpl {
        val spec = ArmadaManager.getInstance().findAdsSource(space).getAdSpec()
        return entry!!.createLoadImpl(space, placement, spec.loadExtras())
    }

    /** Runs one request of the network's loader and waits for its answer. */
    fun request(impl: LoadImpl): Any {
        val answer = listen(impl)
        impl.requestMaterial(app, 1)
        waitFor { answer.get() != null }
        return answer.get()
    }

    /** Where the loader's answer lands: its material, or "failed <code> <reason>". */
    fun listen(impl: LoadImpl): AtomicReference<Any> {
        val answer = AtomicReference<Any>()
        impl.setLoadImplListener(object : ILoadImplListener {
            override fun onLoadSucceed(impl: MaterialImpl) { answer.set(impl) }
            override fun onLoadSucceed(impls: List<MaterialImpl>) { answer.set(impls.first()) }
            override fun onLoadFailed(throwable: Throwable) { answer.set("failed $throwable") }
            override fun onLoadFailed(errCode: Int) { answer.set("failed $errCode") }
            override fun onLoadFailed(errCode: Int, reason: String?) { answer.set("failed $errCode $reason") }
            override fun onLoadFailed(reason: String?) { answer.set("failed $reason") }
            override fun recordErrorCode(eventName: String, code: Int) {}
            override fun onEcpmUpdated(ecpm: Double) {}
            override fun onEcpmUpdateFailed() {}
        })
        return answer
    }

    /** Notes the material's clicks, closes and, for a rewarded one, its reward or dismissal in [events]. */
    fun listen(material: IMaterial): MutableList<String> {
        material.setOnMaterialClickListener(object : OnMaterialClickListener {
            override fun onMaterialClick() { events.seen += "click" }
        })
        material.setOnMaterialCloseListener(object : OnMaterialCloseListener {
            override fun onMaterialClose() { events.seen += "close" }
        })
        (material as? IIncentiveMaterial)?.setIncentiveMaterialListener(object : IIncentiveMaterialListener {
            override fun onRewarded(amount: Float, label: String) { events.seen += "rewarded" }
            override fun onDismiss() { events.seen += "dismissed" }
        })
        return events.seen
    }

    fun recordCount(): Int = synchronized(assist.records) { assist.records.size }

    /** Runs [step] and checks that it reached the data collector. */
    fun reports(step: () -> Unit) {
        val before = recordCount()
        step()
        idle()
        assertTrue("data recorded", recordCount() > before)
    }

    /** Shows the view on an activity's window. */
    fun show(view: View): Activity =
        Robolectric.buildActivity(Activity::class.java).setup().get().also { it.setContentView(view) }

    /** An activity of the host in the foreground. */
    fun foregroundActivity(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // ArmadaInitializer tracks it through the application the first test of this process started with
        ArmadaInitializer.mForegroundActivity = WeakReference(activity)
        return activity
    }

    /** Binds a native material into a host layout that is shown; its impression reaches the data collector. */
    fun show(material: IEmbeddedMaterial): NativeLayout {
        val activity = foregroundActivity()
        val layout = NativeLayout(activity)
        Fluyt.armada.registerCustomMaterialView(layout, material)
        reports {
            activity.setContentView(layout.rootView)
        }
        return layout
    }

    /** Opens the activity that was last started, as the system would. */
    fun <T : Activity> openStarted(type: Class<T>): ActivityController<T> {
        val intent = shadowOf(app).nextStartedActivity
        assertTrue("started ${intent?.component}", intent?.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Starts the screen the last full-screen ad asked for: its close view and its ad view. */
    fun openedScreen(): Pair<View, View> {
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        val layout = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        return layout.getChildAt(0) to layout.getChildAt(1)
    }

    /** The stand-in's full-screen ad view. */
    fun adView(activity: Activity): View = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

    /** Closes a full-screen ad as the user does, with Back. */
    fun close(screen: ActivityController<out Activity>) {
        screen.get().onBackPressed()
        screen.pause().stop().destroy()
    }

    /**
     * Plays the full-screen ad activity that a show started: the impression reaches the data
     * collector when it resumes; then its call-to-action is clicked if asked, and it is closed,
     * which reaches the data collector too.
     */
    fun <T : Activity> play(type: Class<T>, clickCta: Boolean) {
        val intent = shadowOf(app).nextStartedActivity
        assertTrue("started ${intent?.component}", intent?.component?.className == type.name)
        val ad = Robolectric.buildActivity(type, intent).create().start()
        reports { ad.resume() }
        if (clickCta) {
            ad.get().window.decorView.findViewWithTag<View>("cta").performClick()
        }
        ad.get().window.decorView.findViewWithTag<View>("close").performClick()
        reports { ad.pause().stop().destroy() }
    }

    /** The loaded strip is added to a shown container: its impression, then a tap on it. */
    fun checkStrip(type: ConfiguredLoaderType, placement: String) {
        val material = load(type, placement) as StripMaterialImpl
        val container = FrameLayout(app)
        show(container)
        assertTrue(material.addStrip(container))
        idle()
        container.getChildAt(0).performClick()
        assertEquals(listOf("loaded 1", "shown", "click"), events.seen)
    }

    /** The loaded popup opens its network's screen: impression, a tap on the ad, the close. */
    fun checkPopup(type: ConfiguredLoaderType, placement: String) {
        val material = load(type, placement) as PopupMaterialImpl
        assertTrue(material.showAsPopup())
        val (close, ad) = openedScreen()
        ad.performClick()
        close.performClick()
        assertEquals(listOf("loaded 1", "shown", "click", "close"), events.seen)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            idle()
            Thread.sleep(5)
        }
    }
}

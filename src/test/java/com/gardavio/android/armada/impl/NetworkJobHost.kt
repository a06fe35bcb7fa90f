package com.gardavio.android.armada.impl

import android.app.Activity
import android.os.Looper
import android.view.View
import com.android.fluyt.sdk.EmptyArmada
import com.android.fluyt.sdk.EmptyArmadaManager
import com.android.fluyt.sdk.Fluyt
import com.android.fluyt.sdk.FluytTest
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.ArmadaConfigStore
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

/**
 * Starts Fluyt (and with it Armada) as a host app does, names one ad network for a space through
 * the test config, and drives that network's loader, waiting for its answers on the main looper.
 */
class NetworkJobHost(private val space: Int, private val entry: ConfiguredLoaderType, placement: String) {

    val app = RuntimeEnvironment.getApplication()
    val assist = FluytTest.Assist()

    init {
        System.setProperty("armada.server", "http://127.0.0.1:1")
        Fluyt.armada = EmptyArmada()
        Fluyt.armadaManager = EmptyArmadaManager()
        Fluyt.initialize(app, assist)
        val config = Fluyt.armada.testArmadaConfig
        config.skipConfigUpdating(true)
        config.addGroup(space, arrayOf(entry.name), doubleArrayOf(1.0), 1, false, false, false)
        config.setDefaultPlacement(entry.name, placement)
    }

    val manager get() = Fluyt.armadaManager

    /**
     * Loads a material as the space's loader does: the network's loader comes from the loader-type
     * entry that the test config names, and the space's own loader wraps what it delivers. (A request
     * on the space stops at hidden system service names in DeviceInfoUtils, and its failure report
     * then breaks the next start of Armada in the process.)
     */
    fun load(impl: LoadImpl = loadImpl()): BaseMaterial {
        val controller = ArmadaManager.getInstance().findAdsSource(space)
        val loader = controller.findOrCreateMaterial(entry.name, ArmadaConfigStore.getDefaultPlacement(entry.name), 0, null)
        assertNotNull("no loader for ${entry.name}", loader)
        val answer = request(impl)
        assertTrue("load failed: $answer", answer is MaterialImpl)
        loader!!.addMaterial(answer as MaterialImpl)
        return loader.getMaterials().poll()!!
    }

    /** The network's loader for the space, as the entry makes it. */
    fun loadImpl(placement: String = ArmadaConfigStore.getDefaultPlacement(entry.name)!!): LoadImpl {
        val spec = ArmadaManager.getInstance().findAdsSource(space).getAdSpec()
        return entry.createLoadImpl(space, placement, spec.loadExtras())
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

    /** What the material tells its listeners, in order. */
    fun events(material: IMaterial): MutableList<String> {
        val events = mutableListOf<String>()
        material.setOnMaterialClickListener { events += "click" }
        material.setOnMaterialCloseListener { events += "close" }
        return events
    }

    /** An activity of the host in the foreground. */
    fun foregroundActivity(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // ArmadaInitializer tracks it through the application the first test of this process started with
        ArmadaInitializer.mForegroundActivity = WeakReference(activity)
        return activity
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
        val beforeImpression = recordCount()
        ad.resume()
        assertTrue("impression recorded", recordCount() > beforeImpression)
        if (clickCta) {
            ad.get().window.decorView.findViewWithTag<View>("cta").performClick()
        }
        ad.get().window.decorView.findViewWithTag<View>("close").performClick()
        val beforeClose = recordCount()
        ad.pause().stop().destroy()
        assertTrue("close recorded", recordCount() > beforeClose)
    }

    /** Binds a native material into a host layout that is shown; its impression reaches the data collector. */
    fun show(material: IEmbeddedMaterial): NativeLayout {
        val activity = foregroundActivity()
        val layout = NativeLayout(activity)
        Fluyt.armada.registerCustomMaterialView(layout, material)
        val beforeImpression = recordCount()
        activity.setContentView(layout.rootView)
        idle()
        assertTrue("impression recorded", recordCount() > beforeImpression)
        return layout
    }

    private fun recordCount() = synchronized(assist.records) { assist.records.size }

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

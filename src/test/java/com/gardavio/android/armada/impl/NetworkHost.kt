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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts Fluyt as the app does, then loads through the loader that a network's loader-type entry
 * creates (as MaterialController does for a space whose config names it), and drives the views and
 * screens its materials show on.
 */
class NetworkHost {

    /** What a loader and its material tell their armada side, in order. */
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

    init {
        System.setProperty("armada.server", "http://127.0.0.1:1")
        Fluyt.armada = EmptyArmada()
        Fluyt.armadaManager = EmptyArmadaManager()
        Fluyt.initialize(app, assist)
        // the networks' SDKs say on the main looper that they have started
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Loads one material of the placement through the loader the loader type creates. */
    fun load(type: ConfiguredLoaderType, placement: String): MaterialImpl? {
        val loader = type.createLoadImpl(8000, placement, null)
        loader.setLoadImplListener(events)
        loader.requestMaterial(app, 1)
        repeat(500) {
            idle()
            if (events.seen.isNotEmpty()) {
                return events.materials.singleOrNull()?.also {
                    it.setMaterialImplListener(events)
                    (it as? IncentiveMaterialImpl)?.setIncentiveMaterialImplListener(events)
                }
            }
            Thread.sleep(10)
        }
        fail("no answer")
        return null
    }

    /** Shows the view on an activity's window. */
    fun show(view: View): Activity =
        Robolectric.buildActivity(Activity::class.java).setup().get().also { it.setContentView(view) }

    /** Starts the screen the last full-screen ad asked for: its close view and its ad view. */
    fun openedScreen(): Pair<View, View> {
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        val layout = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        return layout.getChildAt(0) to layout.getChildAt(1)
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
}

/*
 * Each test builds a loader through load, which registers one Recorder as the load listener. On
 * success the Recorder also attaches itself to the material, so a single ordered list captures
 * both loader and material events. Before each test, start replaces Fluyt's armada and manager
 * with empty ones and initialises Fluyt with the stub Assist. Tests drive the SDK's views, its
 * interstitial screen and a posted notification, and find the SDK's AdView inside containers with
 * a depth-first search.
 */
package com.gardavio.android.armada.impl.cms

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.android.cms.ads.CmsAds
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.InterstitialActivity
import com.android.cms.ads.view.ad.AdView
import com.android.fluyt.api.IFluytAssist
import com.android.fluyt.sdk.EmptyArmada
import com.android.fluyt.sdk.EmptyArmadaManager
import com.android.fluyt.sdk.Fluyt
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.ILoadImplListener
import com.gardavio.android.armada.impl.IMaterialImplListener
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.NotificationMaterialImpl
import com.gardavio.android.armada.impl.NotificationMaterialLoaderType
import com.gardavio.android.armada.impl.PLF
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.gardavio.android.armada.impl.StrLDTP
import com.gardavio.android.armada.impl.StripMaterialImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * CMS materials of each format, from the loader that the loader-type entry creates for a CMS
 * placement (as MaterialController does for a space whose config names CMS) to the clicks and
 * closes the material reports. Armada's own request step stops before the loaders for want of
 * hidden service names (DeviceInfoUtils), so these start at the entry.
 */
@RunWith(RobolectricTestRunner::class)
class CmsMaterialsTest {

    /**
     * A fixed stub: it reports no debug mode and no backup configs, records nothing, does not
     * force personalised material, and leaves optional usage enabled.
     */
    private class Assist : IFluytAssist {
        override fun initializeDP(context: Context) {}
        override fun debugMode() = false
        override val backupMaterialConfigs: Map<Int, String>? = null
        override val backupFunctionConfigs: Map<Int, String>? = null
        override fun recordFirebase(event: String, params: Map<String, Any?>?) {}
        override fun recordData(event: String, params: Map<String, Any?>) {}
        override fun getToken() = "token"
        override fun getAppId() = "app"
        override fun getChannelCode() = "channel"
        override fun getRecommendChannelCode() = "recommend"
        override fun getServerRegion() = "us"
        override fun forcePersonalizedMaterial(context: Context) = false
        override fun optionalUsageEnabled() = true
    }

    /** What a loader and its material report, in order. */
    private class Recorder : ILoadImplListener, IMaterialImplListener {
        val events = mutableListOf<String>()
        /**
         * Holds the last material delivered. It stays null after a failed load, so load returns
         * null in that case.
         */
        var material: MaterialImpl? = null
        override fun onLoadSucceed(impl: MaterialImpl) {
            material = impl
            // The material listener is set here so that later impressions, clicks and closes land
            // in the same list, after "loaded".
            impl.setMaterialImplListener(this)
            events += "loaded"
        }
        /**
         * Each item in the list goes through the single-item overload, so "loaded" is added once
         * per material and material ends as the last one.
         */
        override fun onLoadSucceed(impls: List<MaterialImpl>) = impls.forEach { onLoadSucceed(it) }
        /**
         * Only the failure overloads that carry a value append it. The reason-only overload writes
         * a bare "failed", which the empty-placement test relies on.
         */
        override fun onLoadFailed(throwable: Throwable) { events += "failed $throwable" }
        override fun onLoadFailed(errCode: Int) { events += "failed $errCode" }
        override fun onLoadFailed(errCode: Int, reason: String?) { events += "failed $errCode" }
        override fun onLoadFailed(reason: String?) { events += "failed" }
        /**
         * The error-code and eCPM callbacks are ignored, so they never appear in events.
         */
        override fun recordErrorCode(eventName: String, code: Int) {}
        override fun onEcpmUpdated(ecpm: Double) {}
        override fun onEcpmUpdateFailed() {}
        /**
         * An impression is recorded only through onSSPShown, which is why most expected lists here
         * contain no impression.
         */
        override fun onSSPShown() { events += "impression" }
        override fun onClick() { events += "click" }
        override fun onClose() { events += "close" }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new Recorder is made for each test instance, so events start empty in every test.
     */
    private val recorder = Recorder()

    @Before
    fun start() {
        // Fluyt's fields are shared by every test in the JVM. Replacing them here keeps state set
        // by other test classes out of these loaders.
        Fluyt.armada = EmptyArmada()
        Fluyt.armadaManager = EmptyArmadaManager()
        Fluyt.initialize(app, Assist())
    }

    /** Creates the loader as MaterialController does, requests one material and lets the SDK answer. */
    private fun load(type: IMaterialLoaderType, placement: String): MaterialImpl? {
        // The loader is created for space 9100 with a null third argument.
        val loader = type.createLoadImpl(9100, placement, null)
        assertEquals(type, loader.loaderType)
        loader.setLoadImplListener(recorder)
        // Requests a single material with an empty extras map.
        loader.requestMaterial(app, 1, false, HashMap())
        // Running the main looper lets the SDK's posted callbacks reach the Recorder before
        // material is read.
        shadowOf(Looper.getMainLooper()).idle()
        return recorder.material
    }

    /**
     * Walks the tree depth-first in child order. Each child is tested itself before the search
     * descends into it, and the first match is returned, or null when there is none.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>): T? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (type.isInstance(child)) return type.cast(child)
            // This returns only on a hit, so a subtree without a match lets the loop go on to the
            // next sibling.
            if (child is ViewGroup) child.find(type)?.let { return it }
        }
        return null
    }

    @Test
    fun bannerLoadsIsAddedAndReportsClicks() {
        val banner = load(StrLDTP.cms_bn, "cms-banner") as StripMaterialImpl
        // Loading the banner is expected to have initialised the platform.
        assertTrue(PLF.cms.isInitialized())
        // The container's context is a fully set-up Activity, not the application.
        val container = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())
        assertTrue(banner.addStrip(container))
        container.find(AdView::class.java)!!.performClick()
        assertEquals(listOf("loaded", "click"), recorder.events)
    }

    @Test
    fun videoLoadsIsAddedAndReportsClicks() {
        val video = load(StrLDTP.cms_vd, "cms-video") as StripMaterialImpl
        val container = FrameLayout(app)
        // The test expects both addStrip calls to succeed and the AdView to be found in the second
        // container, so a repeated add places the view in the latest container.
        assertTrue(video.addStrip(FrameLayout(app)))
        assertTrue(video.addStrip(container))
        container.find(AdView::class.java)!!.performClick()
        assertEquals(listOf("loaded", "click"), recorder.events)
    }

    @Test
    fun interstitialShowsInTheSdksScreenAndReportsClickAndClose() {
        val popup = load(PpLDTP.cms, "cms-interstitial") as PopupMaterialImpl
        assertTrue(popup.showAsPopup())
        // Robolectric records the started activity's intent and does not launch it. Feeding that
        // intent into buildActivity gives the screen the extras the SDK supplied, and
        // nextStartedActivity consumes the intent.
        val screen = Robolectric.buildActivity(InterstitialActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val root = screen.get().findViewById<ViewGroup>(android.R.id.content)!!
        root.find(AdView::class.java)!!.performClick()
        // The screen's first Button is tapped as the close control. The test expects that tap to
        // finish the activity, and "close" to be recorded once the screen is destroyed.
        root.find(Button::class.java)!!.performClick()
        assertTrue(screen.get().isFinishing)
        screen.destroy()
        assertEquals(listOf("loaded", "click", "close"), recorder.events)
    }

    @Test
    fun nativeIsBoundToTheHostsViewAndReportsClicks() {
        val native = load(EbLDTP.cms, "cms-native") as EmbeddedMaterialImpl
        // The native title is expected to equal the placement name.
        assertEquals("cms-native", native.title)
        val root = FrameLayout(app)
        // The root is passed both as the container and as the only clickable view, so tapping it
        // should report a click.
        assertTrue(native.registerView(app, root, listOf(root)))
        root.performClick()
        assertEquals(listOf("loaded", "click"), recorder.events)
    }

    @Test
    fun notificationIsPostedAndReportsExposureAndTap() {
        val notificationMaterial = load(NotificationMaterialLoaderType.cms_notification, "cms-notification")
        (notificationMaterial as NotificationMaterialImpl).showAsNotification()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if there are no notifications or more than one, so exactly one must have
        // been posted.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("cms-notification", shadowOf(notification).contentTitle)
        // Running the queued work after posting lets the impression be recorded before the tap.
        shadowOf(Looper.getMainLooper()).idle()
        // Sending the content intent stands in for the user tapping the notification, and the
        // following idle delivers the resulting click.
        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded", "impression", "click"), recorder.events)
    }

    @Test
    fun emptyPlacementEndsInTheFailureCallbackWithTheSdksErrorCode() {
        load(NotificationMaterialLoaderType.cms_notification, "")
        load(StrLDTP.cms_bn, "")
        // Both failures go to the same Recorder. The notification loader reports the SDK's
        // NO_AD_UNIT code, while the banner loader fails through the reason-only overload, which
        // leaves a bare "failed".
        assertEquals(listOf("failed ${AdError.NO_AD_UNIT}", "failed"), recorder.events)
    }
}

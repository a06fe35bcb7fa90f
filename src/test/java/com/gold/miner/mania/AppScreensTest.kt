/*
 * Runs the app's own screens against recorded ads: the splash with its embedded material, skip
 * button and countdown; leaving the main screen through the exit progress screen; touch recording;
 * a notification material; and the return from the background through the resume pre-page. @Before
 * marks the app activated, starts recording ads and routes RxJava's computation scheduler to a
 * TestScheduler, so countdowns advance only when the test moves time, and @After undoes both.
 * Screens are followed through the intents that Robolectric records as started.
 */
package com.gold.miner.mania

import android.app.Application.ActivityLifecycleCallbacks
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.android.cms.ads.loader.InterstitialActivity
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.R
import com.dorvitec.business.atc.AtData
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.func.RecordedAds
import com.dorvitec.business.func.material.exit.WKBaseExitProgressActivity
import com.dorvitec.business.func.material.resume.ResumeActivityLifecycleCallbacks
import com.dorvitec.business.func.material.resume.ResumeMaterial
import com.dorvitec.business.func.material.resume.WKBaseResumePreActivity
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.core.MaterialEventTimeline
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.NotificationMaterialLoaderType
import com.gardavio.android.armada.impl.PpLDTP
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The app's screens from its start: the splash, the main screen, the exit and resume materials. */
@RunWith(RobolectricTestRunner::class)
class AppScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds each screen's space, and each test reads the davinciId it needs from here.
     */
    private val material = wwkk.account().material!!
    /** The progress and pre-page screens count down on RxJava's computation scheduler. */
    private val time = TestScheduler()

    @Before
    fun activatedApp() {
        SharePreUtils.getInstance(app).setStringValue(SettingId.ACTIVATE_TOKEN, "token")
        RecordedAds.record()
        // From here on, every computation-scheduler timer waits for time.advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { time }
    }

    @After
    fun forgetRequests() {
        // The reset keeps the TestScheduler from carrying over into later tests in the same JVM.
        RxJavaPlugins.reset()
        RecordedAds.forgetRequests()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each call takes the next started activity off Robolectric's queue, so the calls must follow
     * the order in which screens were started.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Counts recorded shows by prefix, and the trailing space keeps space 32 from also matching
     * "recordADShown 320 …".
     */
    private fun shown(space: Int) = RecordedAds.ads.count { it.startsWith("recordADShown $space ") }

    @Test
    fun theSplashShowsItsEmbeddedMaterialAndSkipOpensTheMainScreen() {
        // The splash space is filled before the launch screen is built, so the screen finds a
        // cached embedded material at once.
        SlotAds.cache(material.enterskip!!.davinciId, EbLDTP.cms, "cms-native")
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val root = launch.get().window.decorView
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tv_aut_vanish_container)!!.visibility)
        assertTrue(root.findViewById<ViewGroup>(R.id.av_launch_ad_container)!!.childCount > 0)
        assertEquals(1, shown(material.enterskip!!.davinciId))
        assertTrue(MaterialEventTimeline.getInstance().getLastSpaceImpressionTime(material.enterskip!!.davinciId) > 0)

        // Skip must start MainActivity and finish the splash.
        root.findViewById<View>(R.id.btn_launch_skip)!!.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(launch.get().isFinishing)
        launch.pause().stop().destroy()
    }

    @Test
    fun theSplashCountdownRunsOutIntoTheMainScreen() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        // Nothing is cached for the splash space here, and the test waits until the splash
        // finishes by itself.
        SlotAds.waitFor { launch.get().isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        launch.pause().stop().destroy()
    }

    @Test
    fun backOnTheMainScreenLeavesThroughTheProgressScreenThatShowsTheExitMaterial() {
        SlotAds.cache(material.exit!!.davinciId, PpLDTP.cms, "cms-interstitial")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Back finishes the main screen and starts the progress screen, which is built next from
        // that recorded intent.
        main.get().onBackPressed()
        assertTrue(main.get().isFinishing)

        val progress = Robolectric.buildActivity(WKBaseExitProgressActivity::class.java, nextStarted()).setup()
        // Building the progress screen starts the interstitial activity and records one exit show.
        assertEquals(InterstitialActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(1, shown(material.exit!!.davinciId))
        // 1500 ms on the test scheduler runs out the progress countdown, and idle then lets the
        // screen finish on the main looper.
        time.advanceTimeBy(1500, TimeUnit.MILLISECONDS)
        idle()
        assertTrue(progress.get().isFinishing)
    }

    /** Each touch on the main screen goes into an anti-cheat record, whose network type needs a hidden service name (NetworkUtils.kt:48). */
    @Test
    fun aTouchOnTheMainScreenIsRecordedForTheAntiCheatUpload() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val failures = FirebaseCrashlytics.getInstance().recordedExceptions
        // failures is read as it grows, so only entries past index before, added by the touch, are
        // searched.
        val before = failures.size
        // A down and an up 80 ms apart at the same point make a single tap.
        main.get().dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        main.get().dispatchTouchEvent(MotionEvent.obtain(0L, 80L, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertTrue(failures.drop(before).any { e -> e.stackTrace.any { it.className == AtData::class.java.name } })
    }

    @Test
    fun aFetchedNotificationMaterialIsShownAsANotification() {
        // The notification source for space 3207 is created before its material is cached and
        // fetched, and !! fails the test if no material comes back.
        Fluyt.armadaManager.createNotificationSource(3207)
        SlotAds.cache(3207, NotificationMaterialLoaderType.cms_notification, "cms-notification")
        Fluyt.armadaManager.fetchNotificationMaterial(3207)!!.showAsNotification()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The last posted notification's title must equal the name the material was cached under.
        assertEquals("cms-notification", shadowOf(shadowOf(manager).allNotifications.last()).contentTitle)
    }

    @Test
    fun returningFromTheBackgroundShowsThePrePageThenTheResumeMaterial() {
        // ResumeMaterial is a process singleton that follows the first application of the test JVM: follow this one instead
        val resume = wwkk.material().resume()
        // Reflection reads ResumeMaterial's private callback so that it can be unregistered from
        // this application.
        val own = ResumeMaterial::class.java.getDeclaredField("mLifecycleCallback").apply { isAccessible = true }
        app.unregisterActivityLifecycleCallbacks(own.get(resume) as ActivityLifecycleCallbacks)
        // A new callback is registered on this application and reports to the same resume
        // material.
        app.registerActivityLifecycleCallbacks(ResumeActivityLifecycleCallbacks().apply { onStatusChangeListneer = resume })
        SlotAds.cache(material.resume!!.davinciId, PpLDTP.cms, "cms-interstitial")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Going to the background and back starts the pre-page, whose intent is then built into an
        // activity.
        main.pause().stop()
        main.start()
        val pre = Robolectric.buildActivity(WKBaseResumePreActivity::class.java, nextStarted()).setup()
        main.stop()
        // 3000 ms runs out the pre-page countdown, and the pre-page finishes while no resume show
        // is recorded yet.
        time.advanceTimeBy(3000, TimeUnit.MILLISECONDS)
        idle()
        assertTrue(pre.get().isFinishing)
        assertEquals(0, shown(material.resume!!.davinciId))

        // Only when main starts again does the interstitial start and the single resume show get
        // recorded.
        main.start()
        assertEquals(InterstitialActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(1, shown(material.resume!!.davinciId))
    }
}

/*
 * Checks what constructing a NetworkHost starts up. The first test expects construction to install
 * a CrashReporter as the process-wide uncaught-exception handler, and expects that reporter to
 * record a crash and pass it on to the handler it replaced. The second test expects the platforms
 * to be marked initialised. The third expects the spaces created through Fluyt.armadaManager to
 * yield loaders of the listed types. Each test clears the shared blockedTypes set before it runs
 * and puts the captured handler back after it.
 */
package com.gardavio.android.armada.impl

import com.android.fluyt.sdk.Fluyt
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkStartTest {
    /**
     * JUnit builds a new instance for each test method, so this holds the default handler as it
     * was just before that test ran.
     */
    private val original: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    /** Loader types blocked by crashes in earlier tests of this JVM stay blocked for the process. */
    @Before
    fun newProcess() {
        // Reading the field through reflection lets the test clear the very set the loader code
        // uses, and get(null) reads it as a static field. If it were not cleared, a type blocked
        // by an earlier test would return no loader and fail the loader-type test.
        val blocked = Class.forName("com.gardavio.android.armada.impl.ConfiguredLoaderTypeKt").getDeclaredField("blockedTypes")
        blocked.isAccessible = true
        (blocked.get(null) as MutableSet<*>).clear()
    }

    @After
    fun restore() {
        Thread.setDefaultUncaughtExceptionHandler(original)
    }

    @Test
    fun startInstallsTheCrashReporterWhichRecordsAMainThreadCrashAndHandsItOn() {
        val handedOn = mutableListOf<Throwable>()
        // This must be installed before NetworkHost is built so that the reporter finds it as the
        // previous handler it passes crashes on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        val host = NetworkHost()
        val reporter = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(reporter is CrashReporter)
        // The size is taken before the crash so that the later check counts only what this crash
        // recorded.
        val before = host.assist.records.size
        val crash = IllegalStateException("crash")

        // Calling the handler directly, rather than throwing, leaves the test thread alive.
        reporter!!.uncaughtException(Thread.currentThread(), crash)

        assertSame(crash, handedOn.single())
        assertTrue(host.assist.records.size > before)
    }

    @Test
    fun startStartsTheNetworksSdksWhichMarkTheirPlatformsInitialised() {
        NetworkHost()
        assertTrue(PLF.am.isInitialized && PLF.fb.isInitialized)
    }

    @Test
    fun theLoaderTypesThatASpaceConfigNamesCreateTheNetworksLoaders() {
        NetworkHost()
        val manager = Fluyt.armadaManager
        // One space is created for each format, with ids 8401 to 8404, and each id is keyed in the
        // map below.
        manager.createEmbeddedSource(8401, 1)
        manager.createStripSource(8402)
        manager.createPopupSource(8403)
        manager.createIncentiveSource(8404)
        val named: Map<Int, List<ConfiguredLoaderType>> = mapOf(
            8401 to listOf(EbLDTP.am, EbLDTP.fb), 8402 to listOf(StrLDTP.am, StrLDTP.fb),
            8403 to listOf(PpLDTP.am, PpLDTP.fb), 8404 to listOf(IcLDTP.adm)
        )
        for ((space, types) in named) {
            val source = ArmadaManager.getInstance().findAdsSource(space)
            // The test asks each source for a loader by every type name and expects the loaders'
            // types back in the same order. A missing loader maps to null and fails the
            // comparison.
            assertEquals(types, types.map { source.findOrCreateLoader(it.getTypeName(), "placement", 0, null)?.loaderType })
        }
    }
}

package com.gardavio.android.armada.impl

import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {
    private val original: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restore() {
        Thread.setDefaultUncaughtExceptionHandler(original)
    }

    @Test
    fun startInstallsItAndAMainThreadCrashIsRecordedAndHandedOn() {
        val handedOn = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        val host = NetworkHost()
        val reporter = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(reporter is CrashReporter)
        val before = host.assist.records.size
        val crash = IllegalStateException("crash")

        reporter!!.uncaughtException(Thread.currentThread(), crash)

        assertSame(crash, handedOn.single())
        assertTrue(host.assist.records.size > before)
    }

    @Test
    fun startStartsTheNetworksSdksWhichMarkTheirPlatformsInitialised() {
        NetworkHost()
        assertTrue(PLF.am.isInitialized && PLF.fb.isInitialized)
    }
}

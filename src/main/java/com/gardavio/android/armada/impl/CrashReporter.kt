/*
 * Wraps whichever uncaught exception handler was the default when this handler was built. A crash
 * on a non-main thread is swallowed when its stack has a frame under one package prefix and none
 * under a second. Up to maxCrashCount such crashes are recorded and turn on activity pause and
 * resume logging. The thread then ends without reaching the default handler. Every other exception
 * is recorded and passed on, and an OutOfMemoryError first gets an extra memory report. crashCount
 * and the callbacks belong to this instance, while ExceptionTrack holds the process id and memory
 * figures shared with other code.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gold.miner.mania.StringFog
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 处理异常信息，通过内部渠道输出
 */
class CrashReporter constructor(context: Context, private val dataCollector: IArmadaDataCollector) :
    Thread.UncaughtExceptionHandler {

    private val appContext: Context = context.applicationContext
    /**
     * Read once at construction; crashes that are not swallowed are forwarded to this handler.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    private var crashCount = 0
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    companion object {
        // 支持的最多处理的崩溃数量
        private var maxCrashCount = 10
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // The class is compared exactly, so subclasses of OutOfMemoryError take the non-OOM path.
        if (thread.id != Looper.getMainLooper().thread.id &&
            ex.javaClass != OutOfMemoryError::class.java
        ) {
            var gameCrash = false
            var armadaCrash = false
            // Every frame is checked: one frame with the first prefix sets gameCrash, and any
            // frame with the second prefix sets armadaCrash, which prevents swallowing.
            ex.stackTrace.forEach { stackTraceElement ->
                val className = stackTraceElement.className
                if (className.startsWith(StringFog.decrypt(""))) {
                    gameCrash = true
                } else if (className.startsWith(StringFog.decrypt(""))) {
                    armadaCrash = true
                }
            }
            if (gameCrash && !armadaCrash) {
                // With maxCrashCount 10, crashes 1 to 10 each increment the count and return. The
                // 11th finds crashCount at 10, sends a record flagged false and goes on to the
                // default handler.
                if (crashCount < maxCrashCount) {
                    crashCount++
                    registerLifecycleCallbacks()
                    ExceptionTrack.caughtExceptionCount = crashCount

                    val crashData = buildCrashData(thread, ex)
                    crashData[StringFog.decrypt("")] = ExceptionTrack.processId
                    crashData[StringFog.decrypt("")] = crashCount
                    crashData[StringFog.decrypt("")] = true
                    dataCollector.recordInternalData(StringFog.decrypt(""), crashData)
                    // Returning skips defaultHandler, so only the crashing thread ends.
                    return
                } else {
                    val crashData = buildCrashData(thread, ex)
                    crashData[StringFog.decrypt("")] = ExceptionTrack.processId
                    crashData[StringFog.decrypt("")] = crashCount
                    crashData[StringFog.decrypt("")] = false
                    dataCollector.recordInternalData(StringFog.decrypt(""), crashData)
                }
            }
        } else if (ex.javaClass == OutOfMemoryError::class.java) {
            reportLowMemory(thread, ex)
        }

        // Reached on every path except the swallowed one, so a crash past the limit produces both
        // the flagged record above and this plain one.
        dataCollector.recordInternalData(StringFog.decrypt(""), buildCrashData(thread, ex))
        defaultHandler?.uncaughtException(thread, ex)
    }

    /**
     * Shared fields for every crash record: device maker, model, OS release, exception class,
     * thread name, full stack trace text and the process's elapsed CPU time in milliseconds.
     */
    private fun buildCrashData(thread: Thread, ex: Throwable): MutableMap<String, Any> {
        val crashData = HashMap<String, Any>()
        crashData[StringFog.decrypt("")] = Build.MANUFACTURER
        crashData[StringFog.decrypt("")] = Build.MODEL
        crashData[StringFog.decrypt("")] = Build.VERSION.RELEASE
        crashData[StringFog.decrypt("")] = ex.javaClass.name
        crashData[StringFog.decrypt("")] = thread.name
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        ex.printStackTrace(printWriter)
        crashData[StringFog.decrypt("")] = stringWriter.toString()
        crashData[StringFog.decrypt("")] = Process.getElapsedCpuTime()
        return crashData
    }

    /**
     * Builds an activity record tagged with the activity class, process id, the current crashCount
     * and the given event label.
     */
    private fun buildActivityData(activity: Activity, event: String): MutableMap<String, Any> {
        val extra = HashMap<String, Any>()
        extra[StringFog.decrypt("")] = activity.javaClass.name
        extra[StringFog.decrypt("")] = ExceptionTrack.processId
        extra[StringFog.decrypt("")] = crashCount
        extra[StringFog.decrypt("")] = event
        return extra
    }

    private fun registerLifecycleCallbacks() {
        // These four calls run on every swallowed crash, before the registration check.
        EbLDTP.am.block()
        StrLDTP.am.block()
        PpLDTP.am.block()
        IcLDTP.adm.block()
        // The callbacks are registered at most once, and only when the application context is an
        // Application.
        if (lifecycleCallbacks == null && appContext is Application) {
            lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
                // Only pause and resume send records; the other callbacks are empty.
                override fun onActivityPaused(activity: Activity) {
                    dataCollector.recordInternalData(
                        StringFog.decrypt(""),
                        buildActivityData(activity, StringFog.decrypt(""))
                    )
                }

                override fun onActivityResumed(activity: Activity) {
                    dataCollector.recordInternalData(
                        StringFog.decrypt(""),
                        buildActivityData(activity, StringFog.decrypt(""))
                    )
                }

                override fun onActivityStarted(activity: Activity) {}

                override fun onActivityDestroyed(activity: Activity) {}

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                override fun onActivityStopped(activity: Activity) {}

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            }
            appContext.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    private fun reportLowMemory(t: Thread, e: Throwable) {
        val map = buildCrashData(t, e)
        map[StringFog.decrypt("")] = ExceptionTrack.lowMemoryCount
        val lastLowMemoryTime = ExceptionTrack.lastLowMemoryTime
        // A lastLowMemoryTime of 0 or less means none was recorded, so -1 is sent. Otherwise, a
        // current value of 50000 and a last value of 42000 give 8000 ms.
        val lowMemoryDuration = if (lastLowMemoryTime > 0) {
            SystemClock.elapsedRealtime() - lastLowMemoryTime
        } else {
            -1L
        }
        map[StringFog.decrypt("")] = lowMemoryDuration
        val pid = Process.myPid()
        val activityManager = appContext.getSystemService(StringFog.decrypt("")) as ActivityManager
        val memoryInfo = activityManager.getProcessMemoryInfo(intArrayOf(pid))
        // Only one pid was requested, so just the first entry is read; totalPss is in kilobytes.
        if (memoryInfo.isNotEmpty()) {
            val totalPss = memoryInfo[0].totalPss
            map[StringFog.decrypt("")] = totalPss
        }

        dataCollector.recordInternalData(StringFog.decrypt(""), map)
    }

}

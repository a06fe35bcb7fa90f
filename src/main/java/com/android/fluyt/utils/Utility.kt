package com.android.fluyt.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import java.io.File

/**
 * Finds this process's name and shortens it. The name comes from the first source that works:
 * Application.getProcessName on API 28 and up, then the ActivityManager process list matched by
 * pid, then /proc/self/cmdline. It is null when all three fail.
 */
object Utility {

    /**
     * The part of this process's name after ':' ("remote" for "pkg:remote"), or "main" for the
     * process named like the package.
     */
    @JvmStatic
    fun getCurrentProcessShortName(context: Context): String? {
        val name = getCurrentProcessName(context) ?: return null
        val colon = name.indexOf(':')
        // Only the first ':' splits, so "pkg:a:b" gives "a:b". Any name without ':' gives "main",
        // even one that differs from the package.
        return if (colon >= 0) name.substring(colon + 1) else "main"
    }

    private fun getCurrentProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val name = Application.getProcessName()
            if (!name.isNullOrEmpty()) return name
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val pid = Process.myPid()
        am?.runningAppProcesses?.forEach {
            if (it.pid == pid) return it.processName
        }
        return try {
            // cmdline ends in NUL bytes. Trimming NULs and whitespace at both ends leaves the bare
            // name, and an empty result becomes null.
            File("/proc/self/cmdline").readText().trim { it <= ' ' || it == '\u0000' }.ifEmpty { null }
        } catch (e: Exception) {
            null
        }
    }
}

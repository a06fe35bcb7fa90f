package com.android.fluyt.utils

import android.content.Context
import android.os.Build
import java.io.File

/**
 * Checks for an emulator in two stages: first case-sensitive matches on Build strings, then, only
 * if none hit, the existence of QEMU device and system paths. The context parameter is not read.
 */
object EmulatorDetector {

    /** Whether this device looks like an emulator, by its build properties and emulator files. */
    @JvmStatic
    fun isRunOnEmulator(context: Context): Boolean {
        // Each test is a plain prefix, substring or equality check, so "Emulator" in MODEL and
        // "emulator" in FINGERPRINT are different tests. The last test needs both BRAND and DEVICE
        // to start with "generic".
        val byBuild = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        if (byBuild) {
            return true
        }
        val files = arrayOf("/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so",
                "/sys/qemu_trace", "/system/bin/qemu-props")
        return files.any { File(it).exists() }
    }
}

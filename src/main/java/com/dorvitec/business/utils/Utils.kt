/*
 * Collects device and app queries: process name, real screen size, version code, MD5 hex, Android
 * id and network state. The helpers defined here keep no state and ask the system service or
 * package manager on each call. getNetworkType and isWifi pass wwkk.app() along, so they need
 * wwkk.init to have run.
 */
package com.dorvitec.business.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.dorvitec.business.wwkk
import java.security.MessageDigest

/** Device and app helpers of the business library. */
object Utils {

    /**
     * The running-process list is tried first. On API 28 and later, the current process can fall
     * back to Application.getProcessName, and any other pid that is not found gives null.
     */
    fun getProcessName(context: Context, pid: Int): String? {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.let { return it.processName }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && pid == android.os.Process.myPid()) {
            Application.getProcessName()
        } else null
    }

    /**
     * Real metrics measure the whole display, including areas such as the navigation bar that
     * getMetrics leaves out.
     */
    private fun realMetrics(context: Context): DisplayMetrics {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        return metrics
    }

    fun getTrueScreenWidth(context: Context): Int = realMetrics(context).widthPixels

    fun getTrueScreenHeight(context: Context): Int = realMetrics(context).heightPixels

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /**
     * Hashes the string's UTF-8 bytes and writes each byte as two lower-case hex digits, so the 16
     * digest bytes always give 32 characters.
     */
    fun getStringMD5(value: String): String =
        MessageDigest.getInstance("MD5").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The device's Android id. */
    fun getIdentifier(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun getMncNetwork(context: Context): String = Utility.getMncNetwork(context)

    fun getNetworkType(): String = NetworkUtils.getNetworkStateDisplayName(wwkk.app())

    fun isWifi(): Boolean = NetworkUtils.isWifi(wwkk.app())
}

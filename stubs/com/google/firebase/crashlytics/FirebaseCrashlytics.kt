package com.google.firebase.crashlytics

import android.util.Log

/**
 * Stands in for Firebase Crashlytics (served only from Google's Maven repository, and it needs the
 * app's Firebase project): keeps the custom keys and the recorded exceptions of this run and logs them.
 */
class FirebaseCrashlytics private constructor() {
    val customKeys = LinkedHashMap<String, String>()
    val recordedExceptions = ArrayList<Throwable>()

    @Synchronized
    fun recordException(throwable: Throwable) {
        recordedExceptions += throwable
        Log.w(TAG, "non-fatal recorded", throwable)
    }

    @Synchronized
    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val INSTANCE = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = INSTANCE
    }
}

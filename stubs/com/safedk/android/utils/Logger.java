// Stands in for com.safedk.android.utils.Logger, which the SafeDK build plugin injects into apps: its debug
// line goes to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}

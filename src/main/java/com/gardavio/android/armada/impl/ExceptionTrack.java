package com.gardavio.android.armada.impl;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Process;
import android.os.SystemClock;

/**
 * Process facts that crash and click reports carry: the process id, how many background crashes
 * CrashReporter has caught, and how often (and when last) the system ran low on memory.
 * Java, because callers use both the field and the getter form.
 */
public final class ExceptionTrack {

    public static int processId = Process.myPid();
    public static int caughtExceptionCount;
    public static int lowMemoryCount;
    /** SystemClock.elapsedRealtime() of the last low-memory call, 0 if none. */
    public static long lastLowMemoryTime;

    private static boolean registered;

    private ExceptionTrack() {
    }

    public static int getProcessId() {
        return processId;
    }

    public static int getCaughtExceptionCount() {
        return caughtExceptionCount;
    }

    /** Starts counting the system's low-memory calls. */
    static synchronized void init(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        app.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                lowMemoryCount++;
                lastLowMemoryTime = SystemClock.elapsedRealtime();
            }
        });
    }
}

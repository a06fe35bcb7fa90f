package com.gardavio.android.armada.loader

import android.os.HandlerThread
import com.gardavio.android.armada.api.IMaterialLoaderType

/**
 * Hands each loader type its own started background thread, for loaders whose impl brings no looper.
 */
object LooperProvider {

    private val threads = HashMap<String, HandlerThread>()

    @Synchronized
    fun provideLooper(type: IMaterialLoaderType): HandlerThread {
        val name = "armada-loader-" + type.typeName
        var thread = threads[name]
        if (thread == null || !thread.isAlive) {
            thread = HandlerThread(name)
            thread.start()
            threads[name] = thread
        }
        return thread
    }
}

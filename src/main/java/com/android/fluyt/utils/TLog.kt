package com.android.fluyt.utils

import android.util.Log
import com.android.fluyt.sdk.Fluyt

/**
 * Fluyt's log: writes only while the assist given to [Fluyt.initialize] runs in debug mode.
 */
object TLog {

    val DBG: Boolean
        get() = Fluyt.assist?.debugMode() == true

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (DBG) {
            Log.i(tag, msg)
        }
    }
}

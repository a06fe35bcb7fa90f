package com.gardavio.android.armada.api

import android.content.Context

/** Reads the SDK's local config (an asset). */
interface IConfigAssist {
    fun readConfig(context: Context): String?
}

package com.gardavio.android.armada.cache

import android.content.Context

/**
 * Material image type, which bounds the size an image is decoded to.
 */
enum class MtrImT {
    /** Banner (main image): at most the screen width, and half the screen height. */
    Bn,
    /** Icon: at most [ICON_SIZE_DP] square. */
    Ic;

    fun getMaxWidth(context: Context): Int {
        val metrics = context.resources.displayMetrics
        return when (this) {
            Bn -> metrics.widthPixels
            Ic -> (ICON_SIZE_DP * metrics.density).toInt()
        }
    }

    fun getMaxHeight(context: Context): Int {
        val metrics = context.resources.displayMetrics
        return when (this) {
            Bn -> metrics.heightPixels / 2
            Ic -> (ICON_SIZE_DP * metrics.density).toInt()
        }
    }

    companion object {
        private const val ICON_SIZE_DP = 96
    }
}

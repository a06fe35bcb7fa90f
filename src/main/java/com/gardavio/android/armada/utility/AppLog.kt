/*
 * Wraps android.util.Log at five levels in three overload sets: one logs under the object's own
 * tag, one under a tag the caller gives, and one under the own tag with the message prefixed by an
 * ad slot's id through formatMessage. The only state is that tag, which is set once from a
 * StringFog-decrypted string.
 */
package com.gardavio.android.armada.utility

import android.util.Log
import com.gardavio.android.armada.sdk.AdContext as AdSlot // the ad slot is the space's AdContext
import com.gold.miner.mania.StringFog

object AppLog {
    /**
     * Returns the object itself, so callers that use instance and callers that use AppLog directly
     * reach the same logger.
     */
    val instance: AppLog get() = this

    private var tag = StringFog.decrypt("")

    fun logVerbose(message: String) {
        Log.v(tag, message)
    }

    fun logInfo(message: String) {
        Log.i(tag, message)
    }

    fun logDebug(message: String) {
        Log.d(tag, message)
    }

    fun logWarn(message: String) {
        Log.w(tag, message)
    }

    fun logError(message: String) {
        Log.e(tag, message)
    }

    fun logVerbose(tag: String, message: String) {
        Log.v(tag, message)
    }

    fun logInfo(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun logWarn(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun logError(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun logVerbose(adSlot: AdSlot, message: String) {
        Log.v(tag, formatMessage(adSlot, message))
    }

    fun logInfo(adSlot: AdSlot, message: String) {
        Log.i(tag, formatMessage(adSlot, message))
    }

    fun logDebug(adSlot: AdSlot, message: String) {
        Log.d(tag, formatMessage(adSlot, message))
    }

    fun logWarn(adSlot: AdSlot, message: String) {
        Log.w(tag, formatMessage(adSlot, message))
    }

    fun logError(adSlot: AdSlot, message: String) {
        Log.e(tag, formatMessage(adSlot, message))
    }

    /**
     * Builds the result in this order: a decrypted prefix, then the slot id from getSlotId, then a
     * decrypted separator, then the message.
     */
    private fun formatMessage(adSlot: AdSlot, message: String): String {
        return StringFog.decrypt("").plus(adSlot.getSlotId()).plus(StringFog.decrypt("")).plus(message)
    }
}

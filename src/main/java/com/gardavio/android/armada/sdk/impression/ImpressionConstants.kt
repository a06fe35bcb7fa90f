/*
 * Holds a fixed set of string constants, each produced once by StringFog.decrypt when the
 * companion object is first initialized, plus one private value that callers read through
 * getCachedValue.
 */
package com.gardavio.android.armada.sdk.impression

import com.gold.miner.mania.StringFog

class ImpressionConstants {

    companion object {

        @JvmField val constantA = StringFog.decrypt("")
        @JvmField val constantB = StringFog.decrypt("")

        @JvmField val constantC = StringFog.decrypt("")
        @JvmField val constantD = StringFog.decrypt("")
        @JvmField val constantE = StringFog.decrypt("")
        @JvmField val constantF = StringFog.decrypt("")

        @JvmField val constantG = StringFog.decrypt("")
        @JvmField val constantH = StringFog.decrypt("")

        @JvmField val constantI = StringFog.decrypt("")
        @JvmField val constantJ = StringFog.decrypt("")
        @JvmField val constantK = StringFog.decrypt("")
        @JvmField val constantL = StringFog.decrypt("")
        @JvmField val constantM = StringFog.decrypt("")
        @JvmField val constantN = StringFog.decrypt("")
        @JvmField val constantO = StringFog.decrypt("")
        @JvmField val constantP = StringFog.decrypt("")
        @JvmField val constantQ = StringFog.decrypt("")
        @JvmField val constantR = StringFog.decrypt("")
        @JvmField val constantS = StringFog.decrypt("")
        @JvmField val constantT = StringFog.decrypt("")
        @JvmField val constantU = StringFog.decrypt("")
        @JvmField val constantV = StringFog.decrypt("")
        @JvmField val constantW = StringFog.decrypt("")
        @JvmField val constantX = StringFog.decrypt("")
        @JvmField val constantY = StringFog.decrypt("")
        @JvmField val constantZ = StringFog.decrypt("")
        @JvmField val constantAA = StringFog.decrypt("")
        @JvmField val constantBB = StringFog.decrypt("")

        /**
         * Private and never reassigned in this class, so getCachedValue returns the same string on
         * every call.
         */
        private var cachedValue: String = StringFog.decrypt("")

        fun getCachedValue(): String {
            return cachedValue
        }
    }
}

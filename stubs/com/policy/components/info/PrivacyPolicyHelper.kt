package com.policy.components.info

import android.content.Context

/**
 * Stands in for the maker's privacy-policy library: the user's consents as stored in its settings
 * file (on until the user turns one off; this project has no consent screen).
 */
class PrivacyPolicyHelper private constructor(context: Context) {
    private val prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    val isSubscribeAdvertisementEnabled: Boolean
        get() = prefs.getBoolean(KEY_ADVERTISEMENT, true)

    fun isDPCollectEnabled(): Boolean = prefs.getBoolean(KEY_DP_COLLECT, true)

    companion object {
        const val FILE_NAME = "privacy_policy"
        const val KEY_ADVERTISEMENT = "subscribe_advertisement"
        const val KEY_DP_COLLECT = "dp_collect"
        private var sInst: PrivacyPolicyHelper? = null

        @JvmStatic
        @Synchronized
        fun getInst(context: Context): PrivacyPolicyHelper =
            sInst ?: PrivacyPolicyHelper(context.applicationContext).also { sInst = it }
    }
}

package com.dorvitec.business.func.appsflyer

import com.appsflyer.AppsFlyerLib
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

/**
 * AppsFlyer for the app: its start with the account's dev key and the conversion listener, the session
 * start on each daily-active report, and the loyal-user events, each sent once when a user has come back
 * on LOYAL_DAYS different days (any resume; a real open, an activity created; a real open within 30 days of the first).
 */
internal object AppsflyerRecorder {

    private const val LOYAL_DAYS = 3
    private const val DAY = 24 * 3600_000L
    private const val KEY_FIRST_OPEN = "af_first_open_time"

    fun init() {
        AppsFlyerLib.getInstance().init(wwkk.account().appsflyer?.devKey ?: "", WKAppsFlyerConversionListener(), wwkk.app())
    }

    fun activate() {
        AppsFlyerLib.getInstance().startTracking(wwkk.app())
    }

    fun loyalUserRecord() = countDay("af_loyal_user", Long.MAX_VALUE)

    fun loyalUserRecordReal() = countDay("af_loyal_user_real", Long.MAX_VALUE)

    fun loyalUserRecordRealIn30Days() = countDay("af_loyal_user_real_30d", 30 * DAY)

    private fun countDay(event: String, within: Long) {
        val prefs = SharePreUtils.getInstance()
        val now = System.currentTimeMillis()
        var firstOpen = prefs.getLong(KEY_FIRST_OPEN, 0L)
        if (firstOpen == 0L) {
            firstOpen = now
            prefs.putLong(KEY_FIRST_OPEN, now)
        }
        val today = now / DAY
        if (now - firstOpen > within || prefs.getLong("$event.last_day", -1L) == today) return
        prefs.putLong("$event.last_day", today)
        val days = prefs.getInt("$event.days", 0) + 1
        prefs.putInt("$event.days", days)
        if (days == LOYAL_DAYS) wwkk.dp().recordForAppsflyer(event)
    }
}

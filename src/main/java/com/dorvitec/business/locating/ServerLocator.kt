/*
 * Maps the device's default time zone id onto one of three regions, and can store that region's
 * name in the settings store. Server addresses are then looked up through wwkk.ibc() for the
 * stored region. When no valid region is stored, the time zone is used instead.
 */
package com.dorvitec.business.locating

import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import java.util.TimeZone

/** Picks the server region from the device's time zone and keeps the one recorded at activation. */
object ServerLocator {

    fun getServerRegion(useRecorded: Boolean): Region {
        if (useRecorded) {
            val recorded = SharePreUtils.getInstance().getStringValue(SettingId.SERVER_REGION)
            // A stored name that matches no Region, or no stored name at all, falls through to the
            // time zone.
            Region.values().firstOrNull { it.name == recorded }?.let { return it }
        }
        val zone = TimeZone.getDefault().id
        return when {
            // For example, Europe/Berlin maps to EU and Asia/Tokyo to AP, while America/New_York,
            // UTC or GMT map to US.
            zone.startsWith("Europe/") || zone.startsWith("Africa/") -> Region.EU
            zone.startsWith("Asia/") || zone.startsWith("Australia/") || zone.startsWith("Pacific/") -> Region.AP
            else -> Region.US
        }
    }

    fun recordServerRegion(useRecorded: Boolean) {
        // With useRecorded true, the stored region is written back unchanged; with false, it is
        // derived again from the current time zone.
        SharePreUtils.getInstance().setStringValue(SettingId.SERVER_REGION, getServerRegion(useRecorded).name)
    }

    fun getServerAddress(): String = wwkk.ibc().getServerAddress(getServerRegion(true)).getServerAddress()

    fun getCDNServerAddress(): String = wwkk.ibc().getServerAddress(getServerRegion(true)).getCDNServerAddress()
}

package com.dorvitec.business.atc

import android.content.Context
import android.text.TextUtils
import com.gold.miner.mania.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorvitec.business.wwkk
import com.dorvitec.business.utils.NetworkUtils
import com.dorvitec.business.utils.Utility
import com.dorvitec.business.utils.Utils
import java.io.Serializable
import java.util.Locale
import java.util.TimeZone

class AtData : Serializable {
    lateinit var le: String
    lateinit var ip: String
    lateinit var ts: String
    lateinit var tz: String
    lateinit var nt: String
    lateinit var type: String
    var mes: java.util.ArrayList<MotionEventInfo>? = null
    lateinit var is_s: String
    lateinit var cap: String
    lateinit var mnc: String
    lateinit var sx: String
    lateinit var sy: String
    lateinit var mlen: String

    constructor(
        context: Context,
        type: Int,
        motionEvents: java.util.ArrayList<MotionEventInfo>,
        len: Int
    ) {
        try {
            le = Locale.getDefault().language + StringFog.decrypt("") + Locale.getDefault().country

            ip = NetworkUtils.getIpAddressString()

            val eventTimeZone = TimeZone.getDefault()
            val offsetSource = eventTimeZone.rawOffset / (60 * 60 * 1000)
            tz = if (offsetSource > 0) {
                StringFog.decrypt("") + offsetSource
            } else {
                StringFog.decrypt("") + offsetSource
            }

            ts = System.currentTimeMillis().toString()
            nt = NetworkUtils.getNetworkStateDisplayName(context)
            this.type = type.toString()
            is_s = 0.toString()
            this.mes = motionEvents
            for (info in motionEvents) {
                if (info.keyword == 1) {
                    is_s = 1.toString()
                    break
                }
            }
            var mnc = Utility.getMncSim(wwkk.app())
            if (TextUtils.isEmpty(mnc)) {
                mnc = ""
            }
            this.mnc = mnc
            cap = WKBaseBatteryReceiver.BatteryHolder.getBatteryLevel().toString()
            sx = Utils.getTrueScreenWidth(wwkk.app()).toString()
            sy = Utils.getTrueScreenHeight(wwkk.app()).toString()
            mlen = len.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            wwkk.dp().recordForFirebase(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
        }
    }

    override fun toString(): String {
        return StringBuilder().append(StringFog.decrypt(""))
            .append(le).append(StringFog.decrypt("")).append(StringFog.decrypt(""))
            .append(ip).append(StringFog.decrypt("")).append(StringFog.decrypt(""))
            .append(tz).append(StringFog.decrypt("")).append(StringFog.decrypt(""))
            .append(ts).append(StringFog.decrypt("")).append(nt)
            .append(StringFog.decrypt("")).append(StringFog.decrypt("")).append(type)
            .append(StringFog.decrypt("")).append(is_s).append(StringFog.decrypt(""))
            .append(cap).append(StringFog.decrypt("")).append(mnc)
            .append(StringFog.decrypt("")).append(sx).append(StringFog.decrypt(""))
            .append(sy).append(StringFog.decrypt("")).append(mlen)
            .append(StringFog.decrypt("")).append(mes).append(StringFog.decrypt(""))
            .toString()
    }
}

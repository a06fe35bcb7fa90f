/*
 * Receives AppsFlyer attribution callbacks and stores the conversion data, plus a URL read from
 * it, on wwkk.appsflyer(). Each outcome is reported as an event to three sinks:
 * DataPointCollector's typed record, Firebase and AppsFlyer. Conversion data is reported only the
 * first time it arrives for a given app version code, which is kept in SharePreUtils. Failure and
 * app-open callbacks are reported every time they fire, with a fixed text in place of missing data
 * or an empty error.
 */
package com.dorvitec.business.func.appsflyer

import com.appsflyer.AppsFlyerConversionListener
import com.gold.miner.mania.StringFog
import com.dorvitec.business.func.record.dp.DataPointCollector
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

class WKAppsFlyerConversionListener : AppsFlyerConversionListener {
    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
        // This is stored before the null check, so a null payload clears any earlier conversion
        // data.
        wwkk.appsflyer().afConversionData = data
        if (data != null) {
            val afUrl = data.get(StringFog.decrypt(""))?.toString()
            // Only a non-empty value overwrites afUrl; a missing or empty entry leaves the
            // previous URL in place.
            if (afUrl.isNullOrEmpty().not()) {
                wwkk.appsflyer().afUrl = afUrl!!
            }
            val lastVersionCode = SharePreUtils.getInstance().getInt(StringFog.decrypt(""), -1)
            val currVersionCode = Utils.getVersionCode(wwkk.app().applicationContext)
            // -1 is the default when nothing was saved yet, so a first install always counts as
            // new, and so does an update. Example: stored 12 and current 13 gives true, and 13 is
            // written, so a later callback while the version is still 13 reports nothing.
            val isNewUser = lastVersionCode != currVersionCode
            if (isNewUser) {
                SharePreUtils.getInstance().putInt(StringFog.decrypt(""), currVersionCode)
                // The data is copied into a HashMap<String, Any> for the typed record and
                // Firebase, while AppsFlyer receives the original map.
                val attribution = hashMapOf<String,Any>()
                data.forEach { (key, value) ->
                    attribution[key] = value
                }
                DataPointCollector.INSTANCE.recordByType(
                    DataPointCollector.dpType,
                    StringFog.decrypt(""),
                    attribution
                )
                DataPointCollector.INSTANCE.firebaseRecord(StringFog.decrypt(""), attribution)
                DataPointCollector.INSTANCE.appsFlyerRecord(StringFog.decrypt(""), data)
            }
        }
    }

    override fun onConversionDataFail(error: String?) {
        // Each sink gets the error text, or a fixed replacement when the error is null or empty.
        DataPointCollector.INSTANCE.recordByType(
            DataPointCollector.dpType,
            StringFog.decrypt(""),
            if (error.isNullOrEmpty()) StringFog.decrypt("") else error
        )
        DataPointCollector.INSTANCE.firebaseRecord(
            StringFog.decrypt(""),
            if (error.isNullOrEmpty()) StringFog.decrypt("") else error
        )
        DataPointCollector.INSTANCE.appsFlyerRecord(
            StringFog.decrypt(""),
            if (error.isNullOrEmpty()) StringFog.decrypt("") else error
        )
    }

    /**
     * Unlike conversion data, app-open attribution is not gated by version code and is reported on
     * every call.
     */
    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        if (attributionData != null) {
            // The copy widens the String values to Any so the same map type as in
            // onConversionDataSuccess is passed.
            val attribution = hashMapOf<String,Any>()
            attributionData.forEach { (key, value) ->
                attribution[key] = value
            }
            DataPointCollector.INSTANCE.recordByType(
                DataPointCollector.dpType,
                StringFog.decrypt(""),
                attribution
            )
            DataPointCollector.INSTANCE.firebaseRecord(StringFog.decrypt(""), attribution)
            DataPointCollector.INSTANCE.appsFlyerRecord(StringFog.decrypt(""), attributionData)
        } else {
            DataPointCollector.INSTANCE.recordByType(
                DataPointCollector.dpType,
                StringFog.decrypt(""), StringFog.decrypt("")
            )
            DataPointCollector.INSTANCE.firebaseRecord(StringFog.decrypt(""), StringFog.decrypt(""))
            DataPointCollector.INSTANCE.appsFlyerRecord(StringFog.decrypt(""), StringFog.decrypt(""))
        }
    }

    override fun onAttributionFailure(error: String) {
        // error is non-null here, so only emptiness decides between reporting it and reporting the
        // fixed replacement.
        if (error.isEmpty().not()) {
            DataPointCollector.INSTANCE.recordByType(
                DataPointCollector.dpType,
                StringFog.decrypt(""),
                error
            )
            DataPointCollector.INSTANCE.firebaseRecord(
                StringFog.decrypt(""),
                error
            )
            DataPointCollector.INSTANCE.appsFlyerRecord(
                StringFog.decrypt(""),
                error
            )
        } else {
            DataPointCollector.INSTANCE.recordByType(
                DataPointCollector.dpType,
                StringFog.decrypt(""), StringFog.decrypt("")
            )
            DataPointCollector.INSTANCE.firebaseRecord(StringFog.decrypt(""), StringFog.decrypt(""))
            DataPointCollector.INSTANCE.appsFlyerRecord(StringFog.decrypt(""), StringFog.decrypt(""))
        }
    }
}

/*
 * Declares, with no implementation, the contract for an event recorder. Ad events are keyed by an
 * integer ad type plus a position or index, and most come in pairs, with and without an extra
 * parameter map. Generic events are keyed by a string, with one overload per value type. Further
 * groups add a leading type string or carry a destination in their names. The shown code fixes no
 * order of calls.
 */
package com.dorvitec.business.func.record.dp

interface DPManager {
    fun init()

    fun recordFroFirebase(key: String)
    fun doTest()
    /**
     * Appsflyer
     */
    fun recordForAppsflyer(event: String)
    fun recordForAppsflyer(event: String, params: Map<String,Any>)
    /**
     * Firebase
     */
    fun recordForFirebase(event: String, extra: String)
    /**
     * The parameter map is typed Map<String, Any>, so neither keys nor values can be null through
     * this signature.
     */
    fun recordForFirebase(event: String, params: Map<String,Any>)

    fun recordForR(event: String, params: Map<String, Any>)
    fun openActiveRecord()
    fun openRdauActiveRecord(referer: String)

    fun recordADFeaturePv(adType: Int)
    fun recordADFeaturePv(adType: Int, extra: Map<String, Any>)

    fun recordADShouldShow(adType: Int, position: String)
    fun recordADShouldShow(adType: Int, extra: Map<String, Any>, position: String)

    fun recordADShouldShowUnique(adType: Int, position: String)
    fun recordADShouldShowUnique(adType: Int, extra: Map<String, Any>, position: String)

    /**
     * The null default for reason is declared on the interface, so callers may leave it out.
     * Kotlin does not let an overriding implementation declare its own default for it.
     */
    fun recordADShown(adType: Int, position: String, reason: String? = null)
    fun recordADShown(adType: Int, extra: Map<String, Any>, position: String, reason: String? = null)

    /**
     * Unlike the other ad pairs, this pair has no reason parameter.
     */
    fun recordADLoadFail(adType: Int, extra: Map<String, Any>, position: String)
    fun recordADLoadFail(adType: Int, position: String)

    fun recordADShownUnique(adType: Int, position: String, reason: String? = null)
    fun recordADShownUnique(adType: Int, extra: Map<String, Any>, position: String, reason: String? = null)

    fun recordTriggerPV(adType: Int, index: Int)
    fun recordTriggerPV(adType: Int, extra: Map<String, Any>, index: Int)

    fun recordADClick(adType: Int, position: String, reason: String? = null)
    fun recordADClick(adType: Int, extra: Map<String, Any>, position: String, reason: String? = null)

    fun recordADClose(adType: Int, position: String, reason: String? = null)
    fun recordADClose(adType: Int, extra: Map<String, Any>, position: String, reason: String? = null)

    /**
     * The compiler picks among these overloads by the value's static type at the call site. For
     * example, record(k, 5) binds to the Int overload, and record(k, 5L) binds to the Long one.
     */
    fun record(key: String)
    fun record(key: String, value: String)
    fun record(key: String, value: Map<String, Any>)
    fun record(key: String, value: Boolean)
    fun record(key: String, value: Double)
    fun record(key: String, value: Int)
    fun record(key: String, value: Float)
    fun record(key: String, value: Long)

    /**
     * These mirror the record overloads after a leading type string. The third argument alone
     * picks the overload.
     */
    fun recordByType(type: String, key: String, value: String)
    fun recordByType(type: String, key: String, value: Map<String, Any>)
    fun recordByType(type: String, key: String, value: Boolean)
    fun recordByType(type: String, key: String, value: Double)
    fun recordByType(type: String, key: String, value: Int)
    fun recordByType(type: String, key: String, value: Float)
    fun recordByType(type: String, key: String, value: Long)

    fun recordNoFireBase(key: String, value: String)
    fun recordNoFireBase(key: String, value: Map<String, Any>)
    fun recordNoFireBase(key: String, value: Boolean)
    fun recordNoFireBase(key: String, value: Double)
    fun recordNoFireBase(key: String, value: Int)
    fun recordNoFireBase(key: String, value: Float)
    fun recordNoFireBase(key: String, value: Long)

    fun send()
}

package com.dorvitec.business.func.appsflyer

interface AppsflyerManager {
    fun init()
    fun activate()
    var afUrl: String?
    var afConversionData: Map<String, Any>?
    fun loyalUserRecord()
    fun loyalUserRecordReal()
    fun loyalUserRecordRealIn30Days()
    fun destroy()
    fun doTest()
}

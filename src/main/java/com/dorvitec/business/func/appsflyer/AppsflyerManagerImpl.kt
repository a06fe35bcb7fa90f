/*
 * Creates one shared AppsFlyer manager on first registration and hands it to wwkk.Ext. It forwards
 * init, activation and loyal-user recording to AppsflyerRecorder, and holds the attribution URL
 * and conversion data that other code sets on it.
 */
package com.dorvitec.business.func.appsflyer

import com.gold.miner.mania.StringFog
import com.dorvitec.business.wwkk

class AppsflyerManagerImpl private constructor() : AppsflyerManager {
    companion object {
        @Volatile
        private var instance: AppsflyerManagerImpl? = null
        private var afUrl: String = StringFog.decrypt("")
        private var isInitComplete = false
        fun registerInstance(){
            // Double-checked locking: the outer read skips the lock once the instance exists, and
            // the inner check under the lock stops two racing threads from each creating an
            // instance.
            wwkk.Ext.setAppsflyerManager(instance?: synchronized(this) {
                instance?: AppsflyerManagerImpl().also { instance = it }
            })
        }
    }
    override fun init() {
        // The flag is in the companion, so any number of init calls reaches AppsflyerRecorder.init
        // only once per process.
        if (isInitComplete) return
        isInitComplete = true
        AppsflyerRecorder.init()
    }

    override fun activate() {
        AppsflyerRecorder.activate()
    }

    override var afUrl: String? = null

    override var afConversionData: Map<String, Any>? = null

    override fun loyalUserRecord() {
        AppsflyerRecorder.loyalUserRecord()
    }

    override fun loyalUserRecordReal() {
        AppsflyerRecorder.loyalUserRecordReal()
    }

    override fun loyalUserRecordRealIn30Days() {
        AppsflyerRecorder.loyalUserRecordRealIn30Days()
    }

    override fun destroy() {

    }

    override fun doTest() {

    }

}

/*
 * Application base over DproApplication. On creation it sets up Fluyt only in the main process and
 * asks ServiceCompatMgr to start WKBasePollingService in every process. getDproConfigurations
 * builds a polling entry and a service entry, each naming a service class and a receiver class,
 * plus a CommonJobService entry on API 24 and above. Each entry's name is applicationId followed
 * by a decrypted suffix.
 */
package com.dorvitec.business.base

import android.os.Build
import android.os.Process

import com.android.fluyt.sdk.Fluyt
import com.compat.service.ServiceCompatMgr
import com.gold.miner.mania.StringFog
import com.spore.common.dpro.basic.CommonJobService
import com.spore.common.dpro.sun.DproApplication
import com.spore.common.dpro.sun.DproConfigurations
import com.dorvitec.business.dpro.WKBaseDproReceiver
import com.dorvitec.business.dpro.WKBaseDproService
import com.dorvitec.business.dpro.WKBasePollingReceiver
import com.dorvitec.business.dpro.WKBasePollingService
import com.dorvitec.business.utils.Utils

abstract class WKBaseDproApplication : DproApplication() {

    /**
     * Used as the prefix of every configuration name. A null value is concatenated as the text
     * "null".
     */
    abstract val applicationId: String?

    override fun onCreate() {
        super.onCreate()
        // The main process is the one named after the package, so the app's other processes skip
        // Fluyt setup.
        val processName = Utils.getProcessName(this, Process.myPid())
        if (this.packageName == processName) {
            Fluyt.withApplicationOnCreate(this)
        }
        try {
            // A failure to start the service is printed and swallowed, so onCreate still
            // completes.
            ServiceCompatMgr.getInstance().startCompatService(this, WKBasePollingService::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getDproConfigurations(): DproConfigurations? {
        // canonicalName can be null, for example for anonymous classes, and then an empty string
        // is passed instead.
        val pollingConfiguration = DproConfigurations.DproConfiguration(
                applicationId + StringFog.decrypt(""),
                WKBasePollingService::class.java.canonicalName ?: "",
                WKBasePollingReceiver::class.java.canonicalName ?: ""
        )
        val serviceBoot = DproConfigurations.DproConfiguration(
                applicationId + StringFog.decrypt(""),
                WKBaseDproService::class.java.canonicalName ?: "",
                WKBaseDproReceiver::class.java.canonicalName ?: ""
        )
        // From API 24 the job entry fills the third slot and the fourth is null. Below that, the
        // three-argument constructor gets null as its third value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return DproConfigurations.DproConfiguration(
                    applicationId + StringFog.decrypt(""),
                    CommonJobService::class.java.canonicalName ?: "")
                    .let {
                        DproConfigurations(pollingConfiguration,
                                serviceBoot,
                                it,
                                null)
                    }
        }
        return DproConfigurations(
                pollingConfiguration,
                serviceBoot,
                null)
    }
}

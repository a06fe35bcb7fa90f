/*
 * Starts a real Armada for tests through ArmadaInitializer, using the Robolectric application as
 * context and stub host services. The stubs record nothing and return fixed answers, so tests
 * depend only on Armada's own behaviour. The server address is set as a system property first, so
 * nothing Armada sends can reach a real server.
 */
package com.gardavio.android.armada

import android.content.Context
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.sdk.Armada
import org.robolectric.RuntimeEnvironment

/** Starts Armada the way Fluyt.pluginArmada does, with the host's collector and utility as test doubles. */
object TestHost {
    /**
     * Drops every record, so no test can check collected data through this collector.
     */
    class Collector : IArmadaDataCollector {
        override fun recordData(event: String, data: Map<String, Any?>) {}
        override fun recordInternalData(event: String, data: Map<String, Any?>) {}
        override fun recordGdprData(event: String, data: Map<String, Any?>) {}
    }

    /**
     * Fixed answers for every host query; personalised material is not forced and optional usage
     * is reported as enabled.
     */
    class Utility : IUtility {
        override fun getToken() = "token"
        override fun getAppId() = "app"
        override fun getVersionCode() = 7
        override fun getFluytVersionCode() = 3
        override fun getChannelCode() = "channel"
        override fun getRecommendChannelCode() = "recommend"
        override fun getServerRegion() = "eu"
        override fun forcePersonalizedMaterial(context: Context) = false
        override fun optionalUsageEnabled() = true
    }

    /** No server here: the Armada server address points at a closed local port. */
    fun start(): Armada {
        // Set before initialize runs, so that any code reading the property during start-up
        // already sees it.
        System.setProperty("armada.server", "http://127.0.0.1:1")
        val app = RuntimeEnvironment.getApplication()
        // The application fills both context parameters, and each call returns a newly initialised
        // Armada.
        return Armada().also { ArmadaInitializer.initialize(it, app, app, Collector(), Utility()) }
    }
}

package com.gardavio.android.armada.api

/**
 * Where Armada's events go: the host records them in its own data points.
 */
interface IArmadaDataCollector {
    fun recordData(event: String, data: Map<String, Any?>)

    /** Events of Armada's own diagnostics. */
    fun recordInternalData(event: String, data: Map<String, Any?>)

    /** Consent (GDPR) events. */
    fun recordGdprData(event: String, data: Map<String, Any?>)
}

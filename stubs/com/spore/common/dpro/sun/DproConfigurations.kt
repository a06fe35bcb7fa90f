package com.spore.common.dpro.sun

/**
 * Stands in for the maker's daemon ("dpro") library's configuration: the persistent (polling) and
 * daemon (boot) process each with its service and receiver, and on API 24+ the job that restarts them.
 */
class DproConfigurations(
    val persistentConfig: DproConfiguration,
    val daemonConfig: DproConfiguration,
    val jobConfig: DproConfiguration?,
    val listener: Any?
) {
    constructor(persistentConfig: DproConfiguration, daemonConfig: DproConfiguration, listener: Any?) :
            this(persistentConfig, daemonConfig, null, listener)

    class DproConfiguration(val processName: String, val serviceName: String, val receiverName: String? = null)
}

package com.dorvitec.business.base

import com.dorvitec.business.locating.IServerAddress

/**
 * The business library's servers are not part of this project: their address comes from the system
 * property `wkbase.server` (default this machine, http://127.0.0.1:8080) for every region.
 */
class DefaultServerAddress : IServerAddress {
    override fun getServerAddress(): String = System.getProperty("wkbase.server", "http://127.0.0.1:8080")

    override fun getCDNServerAddress(): String = getServerAddress()
}

package com.dorvitec.business.locating

/** The business library's server addresses for one region. */
interface IServerAddress {
    fun getServerAddress(): String
    fun getCDNServerAddress(): String
}

/*
 * Puts a TLS socket factory and an X509 trust manager on an OkHttp builder. Both come from
 * SecurityUtils and are keyed by the account meta from TrustUtils.
 */
package com.dorvitec.business.utils

import com.cloud.basic.utils.SecurityUtils

import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

object OkHttpBuilderHelper {

    fun addSslSocketFactory(builder: OkHttpClient.Builder): Boolean {
        // With no meta, the builder is left as it is and the result is true. False means the
        // factory threw SSLException or either piece was missing.
        if (TrustUtils.getMetaFromAccount() == null) return true
        val meta = TrustUtils.getMetaFromAccount() ?: return false
        val sslSocketFactory: SSLSocketFactory?
        try {
            sslSocketFactory = SecurityUtils.getSSLSocketFactory(meta, true)
        } catch (e: SSLException) {
            return false
        }

        val xtm = SecurityUtils.getTrustManagerFromCache(meta) as? X509TrustManager
        if (sslSocketFactory != null && xtm != null) {
            builder.sslSocketFactory(sslSocketFactory, xtm)
        } else {
            return false
        }
        return true
    }
}

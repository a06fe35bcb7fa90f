package com.cloud.basic.utils

import com.nip.p.TrustMeta
import java.io.File
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

/**
 * Stands in for the maker's basic library's TLS helper: builds an SSL socket factory that trusts the
 * certificates of the trust store file that a [TrustMeta] names, and keeps its trust manager.
 */
object SecurityUtils {
    private val trustManagers = HashMap<String, TrustManager>()

    @JvmStatic
    @Throws(SSLException::class)
    fun getSSLSocketFactory(meta: TrustMeta, cache: Boolean): SSLSocketFactory? {
        try {
            val store = KeyStore.getInstance(KeyStore.getDefaultType())
            File(meta.filePath).inputStream().use { store.load(it, meta.password?.toCharArray()) }
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(store)
            val context = SSLContext.getInstance("TLS")
            context.init(null, factory.trustManagers, null)
            if (cache) synchronized(trustManagers) { trustManagers[meta.filePath] = factory.trustManagers[0] }
            return context.socketFactory
        } catch (e: Exception) {
            throw SSLException("trust store ${meta.filePath} unusable", e)
        }
    }

    @JvmStatic
    fun getTrustManagerFromCache(meta: TrustMeta): TrustManager? = synchronized(trustManagers) { trustManagers[meta.filePath] }
}

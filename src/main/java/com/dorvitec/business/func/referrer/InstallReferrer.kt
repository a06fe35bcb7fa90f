/*
 * Returns the stored install referrer. While none is stored, it starts a connection to Play's
 * Install Referrer service, which stores the referrer if Play answers OK. The fetch is
 * asynchronous, so the call that starts it returns the empty value, and only later calls see the
 * stored one. The fetching flag keeps a call from opening another connection while the flag is
 * set.
 */
package com.dorvitec.business.func.referrer

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

/**
 * The Play install referrer: fetched once through the Play Install Referrer library and kept;
 * until it has come (or when Play cannot give it) there is none.
 */
object InstallReferrer {

    private const val KEY_INSTALL_REFERRER = "install_referrer"
    private var fetching = false

    fun getInstallReferrer(): String? {
        // The default is an empty string, so a missing key and a stored empty value both start a
        // fetch.
        val referrer = SharePreUtils.getInstance().getString(KEY_INSTALL_REFERRER, "")
        if (referrer.isNullOrEmpty()) fetch()
        return referrer
    }

    @Synchronized
    private fun fetch() {
        if (fetching) return
        // The flag is set under the lock before connecting, so a concurrent caller returns at
        // once.
        fetching = true
        val client = InstallReferrerClient.newBuilder(wwkk.app()).build()
        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // Other response codes, such as SERVICE_UNAVAILABLE or FEATURE_NOT_SUPPORTED,
                    // store nothing.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        client.installReferrer.installReferrer?.let {
                            SharePreUtils.getInstance().putString(KEY_INSTALL_REFERRER, it)
                        }
                    }
                    client.endConnection()
                }

                override fun onInstallReferrerServiceDisconnected() {
                    // Clearing the flag lets a later getInstallReferrer call try again.
                    fetching = false
                }
            })
        } catch (e: Exception) {
            // A failing startConnection also clears the flag, so a later call can retry.
            fetching = false
        }
    }
}

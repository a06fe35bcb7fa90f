package com.dorvitec.business.utils

import android.net.Uri
import com.dorvitec.business.wwkk

/**
 * The "Davinci" server (activation, data points, anti-cheat uploads). It is not part of this project:
 * its address is the system property `davinci.server`, else the account config's `davinci.domain`.
 */
object DavinciHelper {

    fun getDomain(): String = System.getProperty("davinci.server") ?: wwkk.account().davinci?.domain ?: ""

    fun getServerPort(https: Boolean): Int {
        val port = Uri.parse(getDomain()).port
        return if (port > 0) port else if (https) 443 else 80
    }
}

package com.dorvitec.business.func.record.dp

import com.cloud.sdk.active.ActiveInfoDelegate
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

/** What a daily-active report carries: the token, the device, the server, and the page that it came from. */
class ActiveInfoImpl(private val referer: String? = null) : ActiveInfoDelegate {

    override fun getToken(): String? = TokenProvider.getToken(wwkk.app().applicationContext)

    override fun getIdentifier(): String = Utils.getIdentifier(wwkk.app().applicationContext)

    override fun getServerAddress(): String = ServerLocator.getServerAddress()

    override fun getReferer(): String? = referer
}

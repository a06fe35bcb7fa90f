package com.dorvitec.business.func.record.dp

import com.cloud.sdk.active.ActiveStatistic
import com.dorvitec.business.func.record.activate.TokenProvider

/** Once a token is there, reports the daily-active user from the page `referer`; RdauActiveListener takes the result. */
internal class RdauTokenVaildActionCallBack(private val referer: String) : TokenProvider.TokenVaildActionCallBack {
    override fun onTokenVaild(token: String) {
        ActiveStatistic.report(ActiveInfoImpl(referer), RdauActiveListener())
    }
}

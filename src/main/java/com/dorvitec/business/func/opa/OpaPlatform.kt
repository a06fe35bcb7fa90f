package com.dorvitec.business.func.opa

import android.content.Context
import com.cloud.opa.IPlatform
import com.cloud.opa.IPreference
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.wwkk

/** What OPA needs of the app: its context, activation token and server. */
class PlatformImpl : IPlatform {
    override fun getContext(): Context = wwkk.app().applicationContext
    override fun getToken(): String? = TokenProvider.getToken(getContext())
    override fun getServerAddress(): String = ServerLocator.getServerAddress()
}

/** OPA's settings, kept in the app's SharedPreferences. */
class PreferenceImpl(context: Context) : IPreference {
    private val prefs = context.applicationContext.getSharedPreferences("opa_preference", Context.MODE_PRIVATE)

    override fun get(key: String, defValue: String): String? = prefs.getString(key, defValue)

    override fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}

/** What a click on an OPA push does, by the push's action type, and the reason reported with the click. */
enum class OpaAction(val actionType: Int, val actStatusInfo: com.nip.e.ActStatus.Info?) {
    NONE(0, null),
    OPEN_APP(1, com.nip.e.ActStatus.Info.OPEN_APP),
    OPEN_URL(2, com.nip.e.ActStatus.Info.OPEN_URL),
    OPEN_DEEP_LINK(3, com.nip.e.ActStatus.Info.OPEN_DEEP_LINK);

    companion object {
        fun convert(actionType: Int): OpaAction = values().firstOrNull { it.actionType == actionType } ?: NONE
    }
}

/*
 * Reads the activation token from the library's settings store and asks the Activator to activate
 * when the token is missing. Callers that need a token either call checkToken again or pass a
 * callback to tokenVaildAction. That callback runs at once, or when the Activator reports a token.
 * isUpgrade compares the version recorded at the last activation with the installed version code.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

/**
 * The activation token that Activator stores: whether there is one (starting an activation when not),
 * whether this version is an upgrade of an activated one, and actions that wait for a token.
 */
object TokenProvider {

    interface TokenVaildActionCallBack {
        fun onTokenVaild(token: String)
    }

    fun getToken(context: Context): String? =
        SharePreUtils.getInstance(context).getStringValue(SettingId.ACTIVATE_TOKEN)

    fun isUpgrade(context: Context): Boolean {
        val lastVersion = SharePreUtils.getInstance(context).getInt(SettingId.LAST_ACTIVATE_VERSION, 0)
        // Zero means no activation was recorded, so a fresh install is not an upgrade. For
        // example, recorded 12 and installed 13 counts as an upgrade.
        return lastVersion != 0 && lastVersion != Utils.getVersionCode(context)
    }

    fun checkToken(context: Context): Boolean {
        if (!getToken(context).isNullOrEmpty()) return true
        val activator = Activator.getInstance(context)
        // The isActivating check keeps a second activation from starting while one is running.
        if (!activator.isActivating) activator.activate()
        return false
    }

    fun tokenVaildAction(callBack: TokenVaildActionCallBack) {
        val context = wwkk.app().applicationContext
        val token = getToken(context)
        if (!token.isNullOrEmpty()) {
            callBack.onTokenVaild(token)
            return
        }
        val activator = Activator.getInstance(context)
        // The listener removes itself when it gets its first token, so each registration runs the
        // callback once.
        activator.registerActivateListener(object : Activator.OnTokenAvailable {
            override fun onTokenAvailable(token: String) {
                activator.unregisterActivateListener(this)
                callBack.onTokenVaild(token)
            }
        })
        // The listener is registered before checkToken, so a token from the activation that
        // checkToken may start is not missed.
        checkToken(context)
    }
}

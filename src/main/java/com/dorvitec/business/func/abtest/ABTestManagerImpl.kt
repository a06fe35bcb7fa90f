/*
 * Exposes one shared ABTestClient through the ABTestManager interface, with the instance created
 * lazily and handed to wwkk.Ext by registerInstance. init must run before the client is usable: it
 * sets debug mode, builds the auto-trigger diversion list from the account config plus one extra
 * entry, initializes the client, and then releases any listener that was waiting for
 * initialization. After that, tokens reach the client from two paths: every later token from the
 * Activator listener, and the current token once at init if it is non-empty and passes
 * TokenProvider.checkToken. Parameter, diversion and experiment queries go straight to the client.
 */
package com.dorvitec.business.func.abtest

import android.text.TextUtils
import com.cloud.sdk.abtest.ABTestClient
import com.gold.miner.mania.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.TrustUtils
import com.dorvitec.business.utils.Utils

class ABTestManagerImpl private constructor() : ABTestManager {

    /**
     * Set to true only at the end of init and never reset, so it decides whether
     * setOnInitializeListener calls back at once or waits.
     */
    private var isInitialzed = false

    override fun getExperimentMark(): String {
        return ABTestClient.getInstance().experimentMark

    }

    override fun init() {
        val token = wwkk.token
        ABTestClient.setDebugMode(wwkk.isDebug)
        // With no A/B config or no list in the account, an empty list is used, so the extra entry
        // is still added.
        val autoTriggerDivs = wwkk.account().abtest?.autoTriggerDivs ?: arrayListOf()
        autoTriggerDivs.add(StringFog.decrypt(""))
        ABTestClient.getInstance().initialize(wwkk.app(), wwkk.account().pkg,
                Utils.getIdentifier(wwkk.app().applicationContext), TrustUtils.getMetaFromAccount(), autoTriggerDivs)
        isInitialzed = true
        // The listener is cleared after its call, so a listener set before init gets exactly one
        // callback.
        mInitializeListener?.onInitialized()
        mInitializeListener = null

        Activator.getInstance(wwkk.app().applicationContext).registerActivateListener(object : Activator.OnTokenAvailable {
            override fun onTokenAvailable(token: String) {
                triggerOnTokenUpdate(token)
            }

        })

        // The token was read before the client was initialized; tokens that arrive later come
        // through the Activator listener instead.
        if (!token.isNullOrEmpty() && TokenProvider.checkToken(wwkk.app())) {
            triggerOnTokenUpdate(token)
        }
    }

    private fun triggerOnTokenUpdate(token: String?) {
        // Null and empty tokens never reach the client.
        if (TextUtils.isEmpty(token))
            return
        ABTestClient.getInstance().triggerTokenUpdate(token, ServerLocator.getServerAddress())
    }

    override fun triggerDiversion(divName: String) {
        val diversionArray = arrayListOf<String>()
        diversionArray.add(divName)
        ABTestClient.getInstance().triggerDiversion(diversionArray)
    }

    override fun triggerDiversion(diversionList: ArrayList<String>) {
        ABTestClient.getInstance().triggerDiversion(diversionList)

    }

    override fun getParamStringValue(paramKey: String, defValue: String): String {
        return ABTestClient.getInstance().getParamValue(paramKey, defValue)
    }

    override fun getParamBoolValue(paramKey: String, defValue: Boolean): Boolean {
        // The default goes in as "true" or "false" and is parsed back, so a missing key returns
        // defValue. A stored value other than "true" in any case gives false.
        return ABTestClient.getInstance().getParamValue(paramKey, defValue.toString()).toBoolean()
    }

    override fun belongsToExperiment(expMark: String): Boolean {
        return ABTestClient.getInstance().belongsToExperiment(expMark)

    }

    private var mInitializeListener: ABTestManager.OnInitializeListener? = null
    /**
     * Only one pending listener is held, so a second call before init replaces the first.
     */
    override fun setOnInitializeListener(listener: ABTestManager.OnInitializeListener) {
        if (isInitialzed) {
            listener.onInitialized()
        } else {
            mInitializeListener = listener
        }
    }



    companion object {
        @Volatile
        private var instance: ABTestManagerImpl? = null
        /**
         * Double-checked locking: at most one instance is created even when several threads call
         * at once.
         */
        fun registerInstance() {
            wwkk.Ext.setABTestManager(instance ?: synchronized(this) {
                instance ?: ABTestManagerImpl().also {
                    instance = it
                }
            })
        }
    }

    override fun destroy() {
    }


}

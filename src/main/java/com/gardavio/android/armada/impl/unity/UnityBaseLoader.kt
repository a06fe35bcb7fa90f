package com.gardavio.android.armada.impl.unity

import android.content.Context
import android.os.Looper
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.LoadImpl

/**
 * Loads a Unity Ads video placement through [UnityAdsManager]; a ready placement becomes an
 * incentive material ([UnityAdsListener]). The base of the Unity loaders.
 */
open class UnityBaseLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    override fun getLoaderType(): IMaterialLoaderType = IcLDTP.unt

    override fun getSspId(): Int = 22

    /** Unity Ads is driven from the main thread. */
    override fun getLooper(): Looper = Looper.getMainLooper()

    fun getPlacementName(): String = mPlacement

    override fun requestMaterial(context: Context, count: Int) {
        UnityAdsManager.instance.loadInterstitial(this)
    }

    fun finishRequest() {
        onLoadSucceed(UnityAdsListener(mPlacement))
    }

    fun failLoad(reason: String) {
        onLoadFailed(reason)
    }

    override fun destroy() {
        UnityAdsManager.instance.cancelInterstitial(this)
    }
}

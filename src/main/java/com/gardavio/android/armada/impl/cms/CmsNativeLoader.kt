/*
 * Requests one native ad from the CMS ads SDK for mPlacement and reports both an eCPM estimate and
 * the load result to LoadImpl. The two-argument requestMaterial delegates to the four-argument one
 * with requestHigh set to false and an empty extras map. That method ensures ArmadaInitializer2 is
 * initialized, creates a NativeLoader, and attaches the Base64 JSON extras from ExtrasBuilder when
 * they are non-empty. It then installs a listener and starts loadAd. On every callback, the eCPM
 * update or eCPM failure is dispatched before the load outcome.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.NativeLoader
import com.android.cms.ads.model.NativeAd
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gold.miner.mania.StringFog

internal class CmsNativeLoader constructor(id: Int, placement: String) : LoadImpl(id, placement) {

    companion object {

        private fun dispatchEcpmUpdated(loader: CmsNativeLoader, ecpm: Double) {
            loader.onEcpmUpdated(ecpm)
        }

        private fun dispatchEcpmUpdateFailed(loader: CmsNativeLoader) {
            loader.onEcpmUpdateFailed()
        }

        private fun dispatchLoadSucceed(loader: CmsNativeLoader, material: MaterialImpl) {
            loader.onLoadSucceed(material)
        }

        fun dispatchLoadFailed(loader: CmsNativeLoader, error: String?) {
            loader.onLoadFailed(error)
        }
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return EbLDTP.cms
    }

    override fun getSspId(): Int {
        return 66
    }

    override fun supportEcpmUpdate(): Boolean {
        return true
    }

    override fun requestMaterial(context: Context, count: Int) {
        requestMaterial(context, count, false, HashMap())
    }

    override fun requestMaterial(context: Context, count: Int, requestHigh: Boolean, extras: Map<String, String>?) {
        ArmadaInitializer2.ensureInitialized()
        val loader = AdLoaderFactory.createNativeLoader()
        loader.setAdUnit(mPlacement)
        // TextUtils.isEmpty also rejects null, which build returns if JSON encoding throws, so
        // setExtra only ever receives a non-empty string.
        val encodedExtras = ExtrasBuilder().setFlag(requestHigh).putParams(extras).build()
        if (!TextUtils.isEmpty(encodedExtras)) {
            loader.setExtra(encodedExtras)
        }
        loader.setNativeAdListener(object : NativeLoader.NativeAdListener {
            override fun onNativeAdLoaded(nativeAd: NativeAd?, map: Map<String, String>?) {
                // The eCPM is read from the response map under a decrypted key. A null map, a
                // missing key, an unparsable value, or a zero or negative value all lead to
                // onEcpmUpdateFailed. Example: "1.25" dispatches onEcpmUpdated(1.25), while "0" or
                // "x" dispatches onEcpmUpdateFailed.
                var ecpm = 0.0
                if (map != null) {
                    val ecpmStr = map[StringFog.decrypt("")]
                    if (ecpmStr != null) {
                        try {
                            ecpm = ecpmStr.toDouble()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
                if (ecpm > 0) {
                    dispatchEcpmUpdated(this@CmsNativeLoader, ecpm)
                } else {
                    dispatchEcpmUpdateFailed(this@CmsNativeLoader)
                }
                // A loaded callback that delivers a null ad still counts as a load failure, even
                // after an eCPM was reported.
                if (nativeAd == null) {
                    dispatchLoadFailed(this@CmsNativeLoader, StringFog.decrypt(""))
                } else {
                    dispatchLoadSucceed(this@CmsNativeLoader, CmsNativeMaterial(nativeAd))
                }
            }

            // An error also marks the eCPM update as failed, and a null error produces an empty
            // failure message.
            override fun onNativeAdError(adError: AdError?) {
                dispatchEcpmUpdateFailed(this@CmsNativeLoader)
                if (adError != null) {
                    dispatchLoadFailed(this@CmsNativeLoader, adError.errorMessage)
                } else {
                    dispatchLoadFailed(this@CmsNativeLoader, "")
                }
            }
        })
        loader.loadAd()
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun onTimeOut() {}

}

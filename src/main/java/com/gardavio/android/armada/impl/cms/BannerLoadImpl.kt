/*
 * Requests one banner from the cms ad loader for the placement handed to LoadImpl and reports the
 * outcome through the base class callbacks. Each requestMaterial call builds a fresh BannerLoader,
 * attaches the encoded extras, installs a listener and starts loading. The listener parses an ecpm
 * and an expiry from the returned extras map and reports the ecpm first. It then wraps the view
 * into a BannerMaterial, or reports a failure when no view arrived. The count argument is not
 * used, and timeouts are turned off.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.BannerLoader
import com.android.cms.ads.view.ad.AdView
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.StrLDTP
import com.gold.miner.mania.StringFog
import java.util.HashMap

class BannerLoadImpl(id: Int, placement: String) : LoadImpl(id, placement) {

    /**
     * Zero time limit, consistent with supportTimeOut() returning false, which is also why
     * onTimeOut is empty.
     */
    override fun getMaxTimeOutTime(): Long = 0L

    override fun onTimeOut() {
    }

    override fun getLoaderType(): IMaterialLoaderType = getLoaderSource()

    /**
     * Returns the same constant that getLoaderType exposes, but typed as StrLDTP for callers that
     * need the concrete type.
     */
    fun getLoaderSource(): StrLDTP = StrLDTP.cms_bn

    override fun getSspId(): Int {
        // The same fixed value 66 is returned by every cms loader in this package.
        return 66
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun supportEcpmUpdate(): Boolean {
        return true
    }

    override fun requestMaterial(context: Context, count: Int) {
        // Delegates with requestHigh false and an empty extras map, so only the false flag reaches
        // ExtrasBuilder.
        requestMaterial(context, count, false, HashMap())
    }


    override fun requestMaterial(
        context: Context, count: Int, requestHigh: Boolean, extras: Map<String, String>
    ) {
        // Runs before the factory call so the loader is only created after the shared initializer.
        ArmadaInitializer2.ensureInitialized()
        // A new loader per request; this same instance is later handed to BannerMaterial, which
        // replaces this listener and destroys the loader.
        val loader = AdLoaderFactory.createBannerLoader()
        loader.adUnit = mPlacement
        val encodedExtras = ExtrasBuilder().setFlag(requestHigh).putParams(extras).build()

        // An empty encoded string is not passed to setExtra, leaving the loader's extra unset.
        if (!TextUtils.isEmpty(encodedExtras)) {
            loader.setExtra(encodedExtras)
        }

        loader.setBannerListener(object : BannerLoader.BannerAdListener {
            override fun onBannerLoaded(bannerView: AdView<*>?, extras: Map<String, String>?) {
                // Both values default to zero: a missing map, a missing key or an unparsable value
                // leaves ecpm at 0.0 and expireSeconds at 0, and BannerMaterial treats 0 as 15
                // minutes.
                var ecpm = 0.0
                var expireSeconds = 0
                extras?.let {
                    // The lookup key comes from StringFog.decrypt, and a null value skips parsing;
                    // "1.25" gives ecpm 1.25, while "abc" throws NumberFormatException, which is
                    // printed and leaves 0.0.
                    val ecpmStr = extras[StringFog.decrypt("")]

                    ecpmStr?.let {
                        try {
                            ecpm = ecpmStr.toDouble()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                    val expTimeString = extras[StringFog.decrypt("")]
                    // isEmpty covers both null and "", so Integer.valueOf only sees non-empty
                    // text; for example, "600" yields 600 seconds.
                    if (!TextUtils.isEmpty(expTimeString)) {
                        try {
                            expireSeconds = Integer.valueOf(expTimeString)
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
                // The ecpm is reported before the load result, and any non-positive value,
                // including the 0.0 default, counts as an ecpm failure.
                if (ecpm > 0) {
                    onEcpmUpdated(ecpm)
                } else {
                    onEcpmUpdateFailed()
                }
                // A loaded callback with a null view becomes a load failure, even though the ecpm
                // outcome was already reported.
                bannerView?.let {
                    val material = BannerMaterial(it, loader, expireSeconds)
                    onLoadSucceed(material)
                } ?: run {
                    onLoadFailed(StringFog.decrypt(""))
                }
            }

            override fun onBannerLoadError(error: AdError?) {
                // Errors also report an ecpm failure, so each of the two result callbacks reports
                // exactly one ecpm outcome.
                onEcpmUpdateFailed()
                if (error != null) {
                    onLoadFailed(error.errorMessage)
                } else {
                    // A null error yields an empty message.
                    onLoadFailed("")
                }
            }

            // Clicks are not forwarded here; BannerMaterial installs its own listener that
            // forwards them.
            override fun onBannerClicked() {

            }
        })


        // Loading starts only after the listener is set, so both result callbacks reach it.
        loader.loadAd()
    }
}

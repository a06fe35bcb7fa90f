/*
 * Loads an IronSource banner for the foreground activity and hands it on wrapped as an
 * IronSourceBannerMaterial. requestMaterial clears the timeout flag, fails at once when there is
 * no activity or the placement is capped, initializes the SDK only once per process, picks a size
 * from the strip size and starts the load with this loader as listener. The load callbacks are
 * posted to the main looper and dropped once onTimeOut has set the flag.
 */
package com.gardavio.android.armada.impl.ironsource

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.MaterialLoader
import com.gardavio.android.armada.impl.StrLDTP
import com.gold.miner.mania.StringFog
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener

internal class IronSourceBannerLoader(id: Int, placement: String, sizeType: StrS?) : MaterialLoader(id, placement, sizeType), BannerListener {

    /**
     * Layout from the latest request, kept so onBannerAdLoaded can wrap it.
     */
    private var bannerLayout: IronSourceBannerLayout? = null
    /**
     * Set by onTimeOut and cleared at the start of each request; while set, load results are
     * discarded.
     */
    private var timedOut = false

    override fun getLoaderType(): IMaterialLoaderType {
        return StrLDTP.irs
    }

    override fun requestMaterial(context: Context, count: Int) {
        timedOut = false
        // SDK init and banner creation both use this activity, not the passed context, so a
        // request without one fails.
        val activity = ActivityLifecycleTracker.instance.currentActivity
        if (activity == null) {
            onLoadFailed(StringFog.decrypt(""))
            return
        }
        // The flag lives in the companion, so init runs on the first request that has an activity
        // and is skipped for every later loader.
        if (!initialized) {
            IronSource.init(activity, ActivityLifecycleTracker.instance.userId, IronSource.AD_UNIT.BANNER)
            initialized = true
        }
        if (IronSource.isBannerPlacementCapped(mPlacement)) {
            onLoadFailed(StringFog.decrypt(""))
            return
        }
        // Rectangle maps to RECTANGLE; Banner, any other value and null all give BANNER.
        var size = ISBannerSize.BANNER
        if (getStripSize() != null) {
            if (getStripSize() === StrS.Rectangle) {
                size = ISBannerSize.RECTANGLE
            } else if (getStripSize() === StrS.Banner) {
                size = ISBannerSize.BANNER
            }
        }
        val layout = IronSource.createBanner(activity, size)
        // Set before loadBanner so load callbacks reach this loader; the material takes the
        // listener over after success.
        layout.bannerListener = this
        IronSource.loadBanner(layout, mPlacement)
        bannerLayout = layout

    }

    override fun onTimeOut() {
        timedOut = true
    }

    override fun onBannerAdLoadFailed(error: IronSourceError?) {
        // Posted to the main thread, so the timeout check and the report both run there.
        Handler(Looper.getMainLooper()).post {
            if (timedOut) {
                return@post
            }
            if (error != null) {
                // A null error still reports a failure, just without a code and message.
                onLoadFailed(error.errorCode, error.errorMessage)
            } else {
                onLoadFailed(StringFog.decrypt(""))
            }
        }
    }

    override fun onBannerAdLeftApplication() {
    }

    override fun onBannerAdClicked() {
    }

    override fun onBannerAdScreenPresented() {
    }

    override fun onBannerAdScreenDismissed() {
    }

    override fun onBannerAdLoaded() {
        Handler(Looper.getMainLooper()).post {
            if (timedOut) {
                return@post
            }
            // If no layout is stored, nothing is reported.
            bannerLayout?.let {
                onLoadSucceed(IronSourceBannerMaterial(it, mPlacement))
            }
        }
    }

    /**
     * 15 * 1000 = 15000.
     */
    override fun getMaxTimeOutTime(): Long {
        return 15 * 1000
    }

    override fun getSspId(): Int {
        return 120
    }

    override fun supportTimeOut(): Boolean {
        return true
    }


    companion object {
        private var initialized = false
    }
}

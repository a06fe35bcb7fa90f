/*
 * Loads AdMob rewarded video through the MobileAds rewarded instance and reports the result
 * through LoadImpl. Each requestMaterial runs the consent check and refuses to start while the
 * shared isLoading flag is set. It then installs a fresh listener and sends a request built with
 * the test device id and consent extras. Only load success and load failure are acted on, and
 * timeouts are turned off.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.gold.miner.mania.StringFog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class AdmobRewardedLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    override fun getLoaderType(): IMaterialLoaderType = IcLDTP.adm

    override fun getLooper(): Looper? = Looper.getMainLooper()

    override fun requestMaterial(context: Context, expect: Int) {
        AdConsentManager.requestConsentInfo(mPlacement)
        if (isLoading) {
            onLoadFailed(StringFog.decrypt(""))
            return
        }
        // The listener is replaced on every request, so load events go to the listener installed
        // by the latest request.
        val rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)
        rewardedVideoAd.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewarded(item: RewardItem) {

            }

            override fun onRewardedVideoAdClosed() {
            }

            override fun onRewardedVideoAdLeftApplication() {
            }

            override fun onRewardedVideoAdOpened() {
            }

            override fun onRewardedVideoAdLoaded() {
                // Posted to the main looper so success is delivered there. The material wraps the
                // same rewarded instance that was loaded.
                Handler(Looper.getMainLooper()).post { onLoadSucceed(AdmobRewardedMaterial(rewardedVideoAd)) }
            }

            override fun onRewardedVideoStarted() {
            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                onLoadFailed(errorCode)
            }

            override fun onRewardedVideoCompleted() {
            }
        }
        val builder = AdRequest.Builder()
        if (!TextUtils.isEmpty(ArmadaInitializer.admobDeviceId)) {
            builder.addTestDevice(ArmadaInitializer.admobDeviceId)
        }
        AdConsentManager.configureAdRequest(builder)
        try {
            rewardedVideoAd.loadAd(mPlacement, builder.build())
        } catch (e: Exception) {
            onLoadFailed(e)
        }

    }

    override fun getSspId(): Int {
        return 4
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun onTimeOut() {}

    override fun supportTimeOut(): Boolean {
        return false
    }

    companion object RewardedCompanion {
        /**
         * Lives in the companion, so it is shared by every AdmobRewardedLoader. While it is true,
         * every new request fails at once.
         */
        var isLoading: Boolean = false
    }

}

/*
 * Wraps a loaded rewarded video as an incentive material. Registering as the ad's listener routes
 * every video event to this class, which maps them onto the base-class callbacks. show plays the
 * video only when it is loaded and sets the loader's shared isLoading flag; closing clears it. The
 * rewarded flag decides whether a close also counts as a dismissal.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.safedk.android.internal.special.SpecialsBridge

class AdmobRewardedMaterial internal constructor(private val rewardedVideoAd: RewardedVideoAd) :
    IncentiveMaterialImpl(), RewardedVideoAdListener {

    /**
     * Never reset, so once a reward arrives no later close on this instance calls onDismiss.
     */
    private var rewarded: Boolean = false

    init {
        rewardedVideoAd.rewardedVideoAdListener = this
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_ADMOB_REWARDED
    }

    override fun show(context: Context): Boolean {
        return if (rewardedVideoAd.isLoaded) {
            SpecialsBridge.rewardedVideoAdShow(rewardedVideoAd)
            // Stays true until onRewardedVideoAdClosed clears it.
            AdmobRewardedLoader.isLoading = true
            true
        } else {
            false
        }
    }

    override fun destroy() {
    }

    override fun onRewardedVideoAdOpened() {
        onSSPShown()
    }

    override fun onRewardedVideoAdClosed() {
        // Closing before a reward was granted counts as a dismissal
        if (!rewarded) {
            onDismiss()
        }
        AdmobRewardedLoader.isLoading = false
        onClose()
    }

    override fun onRewarded(rewardItem: RewardItem?) {
        rewarded = true
        // A null item is still reported as a reward, with zero amount and an empty type.
        if (null != rewardItem) {
            onRewarded(rewardItem.amount.toFloat(), rewardItem.type)
        } else {
            onRewarded(0f, "")
        }
    }

    override fun onRewardedVideoStarted() {
    }

    /**
     * Leaving the app is reported as a click.
     */
    override fun onRewardedVideoAdLeftApplication() {
        onClick()
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
    }

    override fun onRewardedVideoCompleted() {
    }

    override fun onRewardedVideoAdLoaded() {
    }
}

/*
 * Wraps a preloaded AppLovin rewarded interstitial as an IncentiveMaterialImpl and maps AppLovin's
 * show callbacks onto the base class's events. show proceeds only when the interstitial reports it
 * is ready; it then passes reward, display and click listeners to the SDK and returns true.
 * Otherwise it returns false and nothing is shown. A verified reward becomes onRewarded with a
 * parsed amount and label, and a rejected or declined reward becomes onDismiss. Display becomes
 * onSSPShown, hiding becomes onClose and a click becomes onClick. destroy releases nothing.
 */
package com.gardavio.android.armada.impl.applovin

import android.content.Context
import android.text.TextUtils
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.gold.miner.mania.StringFog

internal class AppLovinIncentiveMaterial constructor(private val interstitial: AppLovinIncentivizedInterstitial)
    : IncentiveMaterialImpl() {

    companion object {

        private fun dispatchRewarded(incentiveMaterial: AppLovinIncentiveMaterial,
                                     rewardAmount: Float,
                                     rewardLabel: String) {

            incentiveMaterial.onRewarded(rewardAmount, rewardLabel)
        }

        private fun dispatchDismiss(incentiveMaterial: AppLovinIncentiveMaterial) {
            incentiveMaterial.onDismiss()
        }
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_APPLOVIN_INCENTIVE
    }

    override fun destroy() {

    }

    override fun show(context: Context): Boolean {

        if (interstitial.isAdReadyToDisplay) {
            interstitial.show(context.applicationContext,
                    object : AppLovinAdRewardListener {

                        // Reads the amount and label from the result map. A null map, a missing or
                        // empty amount, or an amount that fails to parse all leave the amount at
                        // 0, and a missing label becomes an empty string, so every verified reward
                        // reaches onRewarded exactly once. Example: an amount of "2.5" gives 2.5f,
                        // while "abc" logs the NumberFormatException and gives 0f.
                        override fun userRewardVerified(p0: AppLovinAd?, result: Map<String, String>?) {

                            var rewardAmountStr: String? = null
                            var rewardLabel: String? = null

                            if (result != null) {
                                rewardAmountStr = result[StringFog.decrypt("")]
                                rewardLabel = result[StringFog.decrypt("")]
                            }

                            var amount = 0f

                            if (!TextUtils.isEmpty(rewardAmountStr)) {

                                try {
                                    amount = java.lang.Float.parseFloat(rewardAmountStr!!)
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }

                            }

                            dispatchRewarded(this@AppLovinIncentiveMaterial,
                                    amount, rewardLabel ?: "")
                        }

                        // A rejected reward and a declined view both end as a dismiss rather than
                        // a reward.
                        override fun userRewardRejected(p0: AppLovinAd?, p1: MutableMap<String, String>?) {
                            dispatchDismiss(this@AppLovinIncentiveMaterial)
                        }

                        override fun userDeclinedToViewAd(p0: AppLovinAd?) {
                            dispatchDismiss(this@AppLovinIncentiveMaterial)
                        }

                        // The over-quota and validation-failure callbacks dispatch nothing, so in
                        // those cases the material reports neither a reward nor a dismiss.
                        override fun userOverQuota(p0: AppLovinAd?, p1: MutableMap<String, String>?) {

                        }

                        override fun validationRequestFailed(p0: AppLovinAd?, p1: Int) {

                        }

                    }, null,
                    object : AppLovinAdDisplayListener {

                        override fun adDisplayed(p0: AppLovinAd?) {
                            this@AppLovinIncentiveMaterial.onSSPShown()
                        }

                        override fun adHidden(p0: AppLovinAd?) {
                            this@AppLovinIncentiveMaterial.onClose()
                        }
                    }, object : AppLovinAdClickListener {

                override fun adClicked(p0: AppLovinAd?) {
                    this@AppLovinIncentiveMaterial.onClick()
                }
            })

            return true
        }

        return false
    }
}

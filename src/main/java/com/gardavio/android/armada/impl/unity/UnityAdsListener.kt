/*
 * Turns a ready Unity Ads placement into a material the host can show. show checks that the
 * placement is ready, registers this object with the manager and starts an activity that carries
 * the placement name. onAdFinished then turns the finish state into a reward or a dismissal.
 */
package com.gardavio.android.armada.impl.unity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.unity3d.ads.UnityAds

/**
 * A ready Unity Ads placement as an incentive material: [show] plays it through
 * [UntTriggerActivity], and [UnityAdsManager] hands it the placement's start and finish.
 */
class UnityAdsListener(val placement: String?) : IncentiveMaterialImpl() {

    override fun getMaterialType(): Int = MaterialType.TYPE_UNITY_INCENTIVE

    override fun show(context: Context): Boolean {
        if (!UnityAds.isReady(placement)) {
            return false
        }
        // Registered before the activity is started, so the manager already holds this material
        // when the placement starts and finishes.
        UnityAdsManager.instance.registerRewardedAd(this)
        val intent = Intent(context, UntTriggerActivity::class.java)
        intent.putExtra(UntTriggerActivity.extraKey, placement)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        return true
    }

    fun onAdFinished(state: UnityAds.FinishState) {
        // Only COMPLETED earns the reward, with no amount or label. Any other finish state is
        // reported as a dismissal, and close follows in either case.
        if (state == UnityAds.FinishState.COMPLETED) {
            onRewarded(0f, "")
        } else {
            onDismiss()
        }
        onClose()
    }
}

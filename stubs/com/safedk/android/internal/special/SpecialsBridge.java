// Stands in for com.safedk.android.internal.special.SpecialsBridge of SafeDK, whose build plugin
// routes some SDK calls through it: the call is made as written.
package com.safedk.android.internal.special;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class SpecialsBridge {

    private SpecialsBridge() {
    }

    public static void rewardedVideoAdShow(RewardedVideoAd rewardedVideoAd) {
        rewardedVideoAd.show();
    }
}

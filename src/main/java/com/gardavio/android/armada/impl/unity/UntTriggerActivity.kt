/*
 * Launched with a placement name in its intent extra, the activity asks Unity Ads to show that
 * placement and closes on its first resume. With an empty or missing extra it shows nothing and
 * just closes.
 */
package com.gardavio.android.armada.impl.unity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.gold.miner.mania.StringFog
import com.unity3d.ads.UnityAds

class UntTriggerActivity : Activity() {

    companion object {
        val extraKey = StringFog.decrypt("")
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val placement = intent.getStringExtra(extraKey)
        if (!TextUtils.isEmpty(placement)) {
            UnityAds.show(this, placement)
        }
    }

    public override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate, so the activity
        // stays only long enough to call UnityAds.show.
        finish()
    }

}

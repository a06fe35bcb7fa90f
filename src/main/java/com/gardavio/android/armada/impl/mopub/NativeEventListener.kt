package com.gardavio.android.armada.impl.mopub

import android.view.View
import com.mopub.nativeads.NativeAd

/** Hands a MoPub native ad's impression and clicks to its material. */
internal class NativeEventListener(private val material: MoPubNativeMaterial) : NativeAd.MoPubNativeEventListener {

    override fun onImpression(view: View?) {
        material.onSSPShown()
    }

    override fun onClick(view: View?) {
        material.onClick()
    }
}

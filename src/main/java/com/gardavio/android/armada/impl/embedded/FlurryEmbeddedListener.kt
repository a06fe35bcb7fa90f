/*
 * Passes only two Flurry native callbacks on to FlurryEmbeddedMaterial: a click becomes onClick
 * and a logged impression becomes onSSPShown. The fetch, full-screen, expand and error callbacks
 * are empty, so this listener reports no load result.
 */
package com.gardavio.android.armada.impl.embedded

import com.flurry.android.ads.FlurryAdErrorType
import com.flurry.android.ads.FlurryAdNative
import com.flurry.android.ads.FlurryAdNativeListener

/** Hands a delivered Flurry native ad's impression and clicks to its material. */
internal class FlurryEmbeddedListener(private val material: FlurryEmbeddedMaterial) : FlurryAdNativeListener {

    override fun onFetched(adNative: FlurryAdNative?) {}

    override fun onShowFullscreen(adNative: FlurryAdNative?) {}

    override fun onCloseFullscreen(adNative: FlurryAdNative?) {}

    override fun onAppExit(adNative: FlurryAdNative?) {}

    override fun onClicked(adNative: FlurryAdNative?) {
        material.onClick()
    }

    override fun onImpressionLogged(adNative: FlurryAdNative?) {
        material.onSSPShown()
    }

    override fun onExpanded(adNative: FlurryAdNative?) {}

    override fun onCollapsed(adNative: FlurryAdNative?) {}

    /**
     * An error reported here changes nothing on the material.
     */
    override fun onError(adNative: FlurryAdNative?, errorType: FlurryAdErrorType?, errorCode: Int) {}
}

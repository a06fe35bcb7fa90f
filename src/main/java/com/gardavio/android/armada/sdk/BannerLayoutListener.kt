package com.gardavio.android.armada.sdk

import android.view.View

/**
 * Keeps a custom layout's banner view at the width-to-height ratio of the material:
 * on each layout of the banner its height is set to width / ratio.
 */
class BannerLayoutListener(
    private val bannerView: View,
    private val ratioW2H: Float,
    private val rootView: View
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val width = right - left
        if (width <= 0 || ratioW2H <= 0f) return
        val height = (width / ratioW2H).toInt()
        val params = bannerView.layoutParams ?: return
        if (params.height != height) {
            params.height = height
            bannerView.post {
                bannerView.layoutParams = params
                rootView.requestLayout()
            }
        }
    }
}

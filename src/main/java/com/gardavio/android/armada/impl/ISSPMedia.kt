package com.gardavio.android.armada.impl

import android.view.View

/**
 * A network's media (video or image) view of a native material.
 */
interface ISSPMedia {
    fun getMediaView(): View?
    fun loadMedia()
    /** Whether the media may be cropped to fit its container. */
    fun supportCut(): Boolean
    fun recycle()
}

package com.gardavio.android.armada.api

/** How a media view lays out its image. */
object MediaStyle {
    const val MEDIA_STYLE_ORIGINAL = 0
    const val MEDIA_STYLE_ALBUM = 1
}

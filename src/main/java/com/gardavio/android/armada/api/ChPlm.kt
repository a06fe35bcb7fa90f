package com.gardavio.android.armada.api

/** Corner where a network places its ad-choices icon. */
enum class ChPlm {
    TL,
    TR,
    BL,
    BR
}

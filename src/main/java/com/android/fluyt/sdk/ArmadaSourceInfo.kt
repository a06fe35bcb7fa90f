package com.android.fluyt.sdk

import com.gardavio.android.armada.api.StrS

/** A source asked for before Armada is plugged in; sourceType 1 embedded, 2 popup, 3 strip, 4 incentive. */
class ArmadaSourceInfo {
    var space: Int = 0
    var count: Int = 0
    var size: StrS? = null
    var sourceType: Int = 0
    var internal: Boolean = false
}

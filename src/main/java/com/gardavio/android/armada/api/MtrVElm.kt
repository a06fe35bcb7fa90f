package com.gardavio.android.armada.api

/** The elements of an embedded material view that may take clicks. */
enum class MtrVElm {
    /** Call-to-action button. */
    CTA,
    /** Media view. */
    MV,
    /** Title. */
    TT,
    /** Description. */
    DCRT,
    /** Icon. */
    IC
}

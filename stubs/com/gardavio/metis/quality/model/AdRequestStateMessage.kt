// Stand-in for the maker's ad-quality library (com.gardavio.metis.quality): the state of one ad
// request as the quality records follow it, from the request to its fill.
package com.gardavio.metis.quality.model

class AdRequestStateMessage(
    val platformVersion: String?,
    val space: Int,
    val sspId: Int,
    val placementId: String?,
    val typeName: String,
    val requestCount: Int
) {
    /** Wall-clock and elapsed-realtime time of the request. */
    var requestAdTime: Long = 0
    var requestAdElapsedTime: Long = 0

    /** Wall-clock time the material was filled. */
    var filledAdTime: Long = 0

    var filledCount: Int = 0
    var resultCode: Int = 0
    var failReason: String? = null
    var finished: Boolean = false
}

// Stands in for com.nip.p.TrustMeta of the maker's push/network library: the app's trust settings
// (password, file path, path type, whether they are off in debug builds) that the cloud clients carry.
package com.nip.p

class TrustMeta(
    val password: String? = null,
    val filePath: String? = null,
    val disableForDebug: Boolean = false,
    val pathType: String? = null
)

package com.nip.p

/** Stands in for the maker's network library's trust material: a trust store file and its password. */
class TrustMeta(val password: String?, val filePath: String, val pathType: String?)

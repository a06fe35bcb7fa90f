package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.net.Uri

/**
 * The kinds of ad events the frequency policy counts. Each kind has its own table in the
 * [PolicyProvider] database and its own path under the provider's authority.
 */
enum class PolicyEvent(val tableName: String) {
    Request("request"),
    Fill("fill"),
    NoFill("no_fill"),
    Impression("impression"),
    Click("click"),
    FastClick("fast_click");

    /** The path of this kind's rows, as [Uri.getPath] gives it back (with the leading "/"). */
    val policyPath: String
        get() = "/$tableName"

    fun getUri(context: Context): Uri =
        Uri.parse("content://" + PolicyProvider.AUTHORITY + policyPath)
}

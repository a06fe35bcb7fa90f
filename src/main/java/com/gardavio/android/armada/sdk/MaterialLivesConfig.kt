/*
 * Gson-mapped list under material_lives, each entry holding a space number, a placement, request
 * and fill times, and a search id.
 */
package com.gardavio.android.armada.sdk

import com.google.gson.annotations.SerializedName

class MaterialLivesConfig {
    @SerializedName("material_lives")
    var materialLives: MutableList<MaterialLife> = ArrayList()

    class MaterialLife {
        @SerializedName("space")
        var space = 0

        @SerializedName("placement")
        var placement: String? = null

        @SerializedName("request_time")
        var requestTime: Long = 0

        @SerializedName("fill_time")
        var fillTime: Long = 0

        @SerializedName("search_id")
        var searchId: String? = null
    }
}

package com.gardavio.android.armada.api

/** A request callback that is also told each time a further material arrives. */
interface LoadMultiMaterialCallBack : LoadMaterialCallBack {
    fun onMoreMaterial()
}

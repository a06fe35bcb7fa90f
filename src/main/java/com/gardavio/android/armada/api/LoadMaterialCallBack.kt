package com.gardavio.android.armada.api

/** The end of a material request on a space. The error code: `IArmadaManager.getMaterialErrorCode`. */
interface LoadMaterialCallBack {
    fun onFinished()

    fun onFailed()
}

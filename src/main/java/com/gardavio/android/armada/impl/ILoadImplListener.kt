package com.gardavio.android.armada.impl

/**
 * What a [LoadImpl] tells its driver (loader.BaseMaterialLoader) about a request.
 */
interface ILoadImplListener {
    fun onLoadSucceed(impl: MaterialImpl)
    fun onLoadSucceed(impls: List<MaterialImpl>)
    fun onLoadFailed(throwable: Throwable)
    fun onLoadFailed(errCode: Int)
    fun onLoadFailed(errCode: Int, reason: String?)
    fun onLoadFailed(reason: String?)
    fun recordErrorCode(eventName: String, code: Int)
    fun onEcpmUpdated(ecpm: Double)
    fun onEcpmUpdateFailed()
}

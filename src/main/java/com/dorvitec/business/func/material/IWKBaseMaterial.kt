package com.dorvitec.business.func.material

/** A popup material of the app's own (exit, resume, enter): request it, show it, say whether it may load. */
interface IWKBaseMaterial {
    fun isCacheMaterial(): Boolean
    fun checkAndRequestMaterial()
    fun requestMaterial(sourceName: Int)
    fun checkAndShowMaterial()
    fun checkAndShowMaterialAutoRequest()
    fun showMaterial(sourceName: Int, eventId: String)
    fun canLoadAd(): String
}

package com.android.fluyt.api

/**
 * Takes the "R" data points of ad spaces: trigger page views and the ad feature / should-show / shown /
 * click / close / load-fail events, each with optional extra params.
 */
interface IRDataCollector {
    fun recordTriggerPV(space: Int, count: Int)
    fun recordTriggerPV(space: Int, params: Map<String, Any?>, count: Int)
    fun recordAdFeaturePV(space: Int)
    fun recordAdFeaturePV(space: Int, params: Map<String, Any?>)
    fun recordAdShouldShow(space: Int)
    fun recordAdShouldShow(space: Int, params: Map<String, Any?>)
    fun recordAdShouldShowUnique(space: Int)
    fun recordAdShouldShowUnique(space: Int, params: Map<String, Any?>)
    fun recordAdShown(space: Int)
    fun recordAdShown(space: Int, params: Map<String, Any?>)
    fun recordAdShownUnique(space: Int)
    fun recordAdShownUnique(space: Int, params: Map<String, Any?>)
    fun recordAdClick(space: Int)
    fun recordAdClick(space: Int, params: Map<String, Any?>)
    fun recordAdClose(space: Int)
    fun recordAdClose(space: Int, params: Map<String, Any?>)
    fun recordAdLoadFail(space: Int)
    fun recordAdLoadFail(space: Int, params: Map<String, Any?>)
}

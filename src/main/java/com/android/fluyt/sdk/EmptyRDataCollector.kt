/*
 * Implements IRDataCollector with every record method left empty, so trigger, feature,
 * should-show, shown, click, close and load-fail events are accepted for any space, count or
 * params map and dropped without side effects.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IRDataCollector

/**
 * Has no state, so calls in any order or from any caller leave nothing behind.
 */
class EmptyRDataCollector : IRDataCollector {
    /**
     * count is ignored, as are the params maps of the overloads below.
     */
    override fun recordTriggerPV(space: Int, count: Int) {

    }

    override fun recordTriggerPV(space: Int, params: Map<String, Any?>, count: Int) {

    }

    override fun recordAdFeaturePV(space: Int) {

    }

    override fun recordAdFeaturePV(space: Int, params: Map<String, Any?>) {

    }

    override fun recordAdShouldShow(space: Int) {

    }

    override fun recordAdShouldShow(space: Int, params: Map<String, Any?>) {

    }

    override fun recordAdShouldShowUnique(space: Int) {

    }

    override fun recordAdShouldShowUnique(space: Int, params: Map<String, Any?>) {

    }

    override fun recordAdShown(space: Int) {

    }

    override fun recordAdShown(space: Int, params: Map<String, Any?>) {

    }

    override fun recordAdShownUnique(space: Int) {

    }

    override fun recordAdShownUnique(space: Int, params: Map<String, Any?>) {

    }

    override fun recordAdClick(space: Int) {

    }

    override fun recordAdClick(space: Int, params: Map<String, Any?>) {

    }

    override fun recordAdClose(space: Int) {

    }

    override fun recordAdClose(space: Int, params: Map<String, Any?>) {

    }

    override fun recordAdLoadFail(space: Int) {

    }

    override fun recordAdLoadFail(space: Int, params: Map<String, Any?>) {

    }
}

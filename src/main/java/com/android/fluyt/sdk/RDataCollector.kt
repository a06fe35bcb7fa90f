/*
 * Bridges IRDataCollector calls to the r_dp library and fans R data points out to observers. Each
 * record method supplies an empty params map when none is given and calls the current RDPHelper.
 * Points that reach RDPAssist.onRData come to this object as its listener and are dispatched by
 * event name to every registered RDataObservable. Building this object replaces any earlier
 * RDPAssist listener.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IRDataCollector
import com.r_dp.RDPConst
import com.r_dp.RDPHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Fluyt's R data points through the r_dp library. Every R data point that reaches [rdpAssist], from
 * here or from RDPHelper directly, goes to the registered [RDataObservable]s.
 */
class RDataCollector(rdpAssist: RDPAssist) : IRDataCollector, RDPAssist.RDataListener {

    /**
     * One callback per R event name, each getting the space and the params passed to onRData.
     */
    interface RDataObservable {
        fun onTriggerPV(space: Int, params: Map<String, Any?>)
        fun onAdFeaturePV(space: Int, params: Map<String, Any?>)
        fun onAdShouldShow(space: Int, params: Map<String, Any?>)
        fun onAdShouldShowUnique(space: Int, params: Map<String, Any?>)
        fun onAdShown(space: Int, params: Map<String, Any?>)
        fun onAdShownUnique(space: Int, params: Map<String, Any?>)
        fun onAdClick(space: Int, params: Map<String, Any?>)
        fun onAdClose(space: Int, params: Map<String, Any?>)
        fun onAdLoadFail(space: Int, params: Map<String, Any?>)
    }

    /**
     * Copy-on-write: onRData iterates a snapshot, so a callback may register or unregister
     * observables, itself included, without a ConcurrentModificationException. The change applies
     * from the next event.
     */
    private val observables = CopyOnWriteArrayList<RDataObservable>()

    init {
        // The observables list is declared above this block, so it already exists if another
        // thread reaches onRData through the volatile listener right away.
        rdpAssist.rDataListener = this
    }

    fun registerRDataObservable(observable: RDataObservable) {
        // addIfAbsent keeps an observable once, so registering it twice still gives one callback
        // per event.
        observables.addIfAbsent(observable)
    }

    fun unregisterRDataObservable(observable: RDataObservable) {
        observables.remove(observable)
    }

    /**
     * Observables are called in registration order. An event name outside this list reaches none
     * of them.
     */
    override fun onRData(event: String, space: Int, params: Map<String, Any?>) {
        for (o in observables) {
            when (event) {
                RDPConst.EVENT_TRIGGER_PV -> o.onTriggerPV(space, params)
                RDPConst.EVENT_AD_FEATURE_PV -> o.onAdFeaturePV(space, params)
                RDPConst.EVENT_AD_SHOULD_SHOW -> o.onAdShouldShow(space, params)
                RDPConst.EVENT_AD_SHOULD_SHOW_UNIQUE -> o.onAdShouldShowUnique(space, params)
                RDPConst.EVENT_AD_SHOWN -> o.onAdShown(space, params)
                RDPConst.EVENT_AD_SHOWN_UNIQUE -> o.onAdShownUnique(space, params)
                RDPConst.EVENT_AD_CLICK -> o.onAdClick(space, params)
                RDPConst.EVENT_AD_CLOSE -> o.onAdClose(space, params)
                RDPConst.EVENT_AD_LOAD_FAIL -> o.onAdLoadFail(space, params)
            }
        }
    }

    /**
     * Fetched on each call. While getInstance returns null, the record methods do nothing.
     */
    private val helper: RDPHelper?
        get() = RDPHelper.getInstance()

    override fun recordTriggerPV(space: Int, count: Int) = recordTriggerPV(space, emptyMap(), count)

    override fun recordTriggerPV(space: Int, params: Map<String, Any?>, count: Int) {
        helper?.recordTriggerPV(space, params, count)
    }

    override fun recordAdFeaturePV(space: Int) = recordAdFeaturePV(space, emptyMap())

    override fun recordAdFeaturePV(space: Int, params: Map<String, Any?>) {
        helper?.recordAdFeaturePV(space, params)
    }

    override fun recordAdShouldShow(space: Int) = recordAdShouldShow(space, emptyMap())

    override fun recordAdShouldShow(space: Int, params: Map<String, Any?>) {
        helper?.recordAdShouldShow(space, params)
    }

    override fun recordAdShouldShowUnique(space: Int) = recordAdShouldShowUnique(space, emptyMap())

    override fun recordAdShouldShowUnique(space: Int, params: Map<String, Any?>) {
        helper?.recordAdShouldShowUnique(space, params)
    }

    override fun recordAdShown(space: Int) = recordAdShown(space, emptyMap())

    override fun recordAdShown(space: Int, params: Map<String, Any?>) {
        helper?.recordAdShown(space, params)
    }

    override fun recordAdShownUnique(space: Int) = recordAdShownUnique(space, emptyMap())

    override fun recordAdShownUnique(space: Int, params: Map<String, Any?>) {
        helper?.recordAdShownUnique(space, params)
    }

    override fun recordAdClick(space: Int) = recordAdClick(space, emptyMap())

    override fun recordAdClick(space: Int, params: Map<String, Any?>) {
        helper?.recordAdClick(space, params)
    }

    override fun recordAdClose(space: Int) = recordAdClose(space, emptyMap())

    override fun recordAdClose(space: Int, params: Map<String, Any?>) {
        helper?.recordAdClose(space, params)
    }

    override fun recordAdLoadFail(space: Int) = recordAdLoadFail(space, emptyMap())

    override fun recordAdLoadFail(space: Int, params: Map<String, Any?>) {
        helper?.recordAdLoadFail(space, params)
    }
}

/*
 * Listens for ad data events and forwards selected ones to fluytAssist.recordFirebase, naming each
 * by a prefix joined with the space. Trigger, feature, should-show, shown and click events pass
 * through isSupportAdSpace first, while the unique, close and load-fail events are dropped
 * outright. isSupportAdSpace returns false for every space, so as written no event reaches
 * recordFirebase.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.gold.miner.mania.StringFog

class FirebaseRDP(private val fluytAssist: IFluytAssist) : RDataCollector.RDataObservable {
    override fun onTriggerPV(space: Int, params: Map<String, Any?>) {
        if (isSupportAdSpace(space)) {
            // The params map is not forwarded; null is passed in its place.
            fluytAssist.recordFirebase(wrapperRDP(StringFog.decrypt(""), space), null)
        }
    }

    override fun onAdFeaturePV(space: Int, params: Map<String, Any?>) {
        if (isSupportAdSpace(space)) {
            fluytAssist.recordFirebase(wrapperRDP(StringFog.decrypt(""), space), null)
        }
    }

    override fun onAdShouldShow(space: Int, params: Map<String, Any?>) {
        if (isSupportAdSpace(space)) {
            fluytAssist.recordFirebase(wrapperRDP(StringFog.decrypt(""), space), null)
        }
    }

    override fun onAdShouldShowUnique(space: Int, params: Map<String, Any?>) {

    }

    override fun onAdShown(space: Int, params: Map<String, Any?>) {
        if (isSupportAdSpace(space)) {
            fluytAssist.recordFirebase(wrapperRDP(StringFog.decrypt(""), space), null)
        }
    }

    override fun onAdShownUnique(space: Int, params: Map<String, Any?>) {

    }

    override fun onAdClick(space: Int, params: Map<String, Any?>) {
        if (isSupportAdSpace(space)) {
            fluytAssist.recordFirebase(wrapperRDP(StringFog.decrypt(""), space), null)
        }
    }

    override fun onAdClose(space: Int, params: Map<String, Any?>) {

    }

    override fun onAdLoadFail(space: Int, params: Map<String, Any?>) {

    }

    /**
     * Joins with a slash: prefix "p" and space 7 give "p/7", and space -3 gives "p/-3".
     */
    private fun wrapperRDP(prefix: String, space: Int): String {
        return prefix + "/" + space
    }

    private fun isSupportAdSpace(space: Int): Boolean {
        return false
    }
}

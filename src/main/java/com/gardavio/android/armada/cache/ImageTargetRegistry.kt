/*
 * Tracks live ImageTargets so that each view shows only the image for its latest key. Registering
 * a view with a new key cancels that view's older targets before starting a fetch through
 * CacheManager. Registering a view again with the same key starts nothing new. Targets can also be
 * cancelled in bulk by material identity or by activity hash.
 */
package com.gardavio.android.armada.cache

import android.app.Activity
import android.widget.ImageView
import com.gardavio.android.armada.core.EmbeddedMaterialAd

object ImageTargetRegistry {

    private val targets = HashSet<ImageTarget>()

    /**
     * Example: a view bound to key A and registered with key B cancels and drops the A target,
     * then fetches B; registering with A again while A is held starts nothing.
     */
    fun register(material: EmbeddedMaterialAd, view: ImageView, key: String, type: MtrImT) {
        val removes = ArrayList<ImageTarget>()

        var used = false
        for (target in targets) {
            var processed = false
            // Views are compared by identity; a target whose view was collected reads null and
            // never matches.
            if (target.view === view && key == target.key) {
                used = true
                processed = true
            }

            if (!processed) {
                val sameView = target.view === view
                val sameKey = key == target.key
                if (sameView && !sameKey) {
                    if (target.cancel()) {
                        removes.add(target)
                    }
                }
            }
        }

        // Removal waits until after iteration because changing the HashSet inside the loop would
        // break the iteration.
        targets.removeAll(removes)

        if (!used) {
            val target = ImageTarget(material, view, key, type)
            targets.add(target)
            CacheManager.instance.fetchAndCache(key, target)
        }
    }

    /**
     * Same matching as register, but the new target is an ImageRequest with type MtrImT.Bn; since
     * the set holds ImageTargets, ImageRequest is one too.
     */
    fun registerDefault(material: EmbeddedMaterialAd, view: ImageView, key: String) {
        val removes = ArrayList<ImageTarget>()

        var used = false
        for (target in targets) {
            var processed = false
            if (target.view === view && key == target.key) {
                used = true
                processed = true
            }

            if (!processed) {
                val sameView = target.view === view
                val sameKey = key == target.key
                if (sameView && !sameKey) {
                    if (target.cancel()) {
                        removes.add(target)
                    }
                }

            }
        }

        targets.removeAll(removes)

        if (!used) {
            val request = ImageRequest(material, view, key, MtrImT.Bn)
            targets.add(request)
            CacheManager.instance.fetchAndCache(key, request)
        }
    }

    fun removeByMaterial(material: EmbeddedMaterialAd) {
        val removes = ArrayList<ImageTarget>()
        for (target in targets) {
            // Identity match, so an equal but distinct material object is left untouched.
            if (material === target.material) {
                if (target.cancel()) {
                    removes.add(target)
                }
            }
        }

        targets.removeAll(removes)
    }

    fun removeByActivity(activity: Activity) {
        val removes = ArrayList<ImageTarget>()
        for (target in targets) {
            // Matches on hashCode only, against the hash captured at construction or at the last
            // attach.
            val matchActivity = activity.hashCode() == target.activityHash
            if (matchActivity) {
                if (target.cancel()) {
                    removes.add(target)
                }
            }
        }

        targets.removeAll(removes)
    }
}

package com.gardavio.android.armada.cache

import android.app.Activity
import android.widget.ImageView
import com.gardavio.android.armada.core.EmbeddedMaterialAd

object ImageTargetRegistry {

    private val targets = HashSet<ImageTarget>()

    fun register(loader: EmbeddedMaterialAd, view: ImageView, key: String, type: MtrImT) {
        val removes = ArrayList<ImageTarget>()

        var used = false
        for (m1 in targets) {
            var processed = false
            if (m1.view === view && key == m1.key) {
                used = true
                processed = true
            }

            if (!processed) {
                val sameView = m1.view === view
                val sameKey = key == m1.key
                if (sameView && !sameKey) {
                    if (m1.cancel()) {
                        removes.add(m1)
                    }
                }
            }
        }

        targets.removeAll(removes)

        if (!used) {
            val m = ImageTarget(loader, view, key, type)
            targets.add(m)
            CacheManager.instance.fetchAndCache(key, m)
        }
    }

    fun registerDefault(loader: EmbeddedMaterialAd, view: ImageView, key: String) {
        val removes = ArrayList<ImageTarget>()

        var used = false
        for (m1 in targets) {
            var processed = false
            if (m1.view === view && key == m1.key) {
                used = true
                processed = true
            }

            if (!processed) {
                val sameView = m1.view === view
                val sameKey = key == m1.key
                if (sameView && !sameKey) {
                    if (m1.cancel()) {
                        removes.add(m1)
                    }
                }

            }
        }

        targets.removeAll(removes)

        if (!used) {
            val m = ImageRequest(loader, view, key, MtrImT.Bn)
            targets.add(m)
            CacheManager.instance.fetchAndCache(key, m)
        }
    }

    fun removeByLoader(loader: EmbeddedMaterialAd) {
        val removes = ArrayList<ImageTarget>()
        for (m in targets) {
            if (loader === m.loader) {
                if (m.cancel()) {
                    removes.add(m)
                }
            }
        }

        targets.removeAll(removes)
    }

    fun removeByActivity(activity: Activity) {
        val removes = ArrayList<ImageTarget>()
        for (target in targets) {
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

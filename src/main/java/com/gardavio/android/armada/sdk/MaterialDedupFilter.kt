/*
 * Rejects embedded materials whose title and banner URL pair was seen recently, keeping at most
 * limit keys in a first-in-first-out list; other materials always pass.
 */
package com.gardavio.android.armada.sdk

import android.text.TextUtils
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.core.BaseMaterial
import com.gold.miner.mania.StringFog
import java.util.LinkedList

/**
 * MaterialDedupFilter
 */
class MaterialDedupFilter(private val limit: Int) {
    private val titles = LinkedList<String>()

    /**
     * 按标题和横幅地址去重
     */
    fun accept(m: BaseMaterial): Boolean {
        if (m is IEmbeddedMaterial) {
            val title = m.title
            val bannerUrl = m.bannerUrl
            // Materials that are not IEmbeddedMaterial, or have an empty title, are accepted
            // without being recorded.
            if (!TextUtils.isEmpty(title)) {
                if (titles.contains(title + StringFog.decrypt("") + bannerUrl)) return false
                titles.add(title + StringFog.decrypt("") + bannerUrl)
                // With limit 2, keys A, B, C leave B and C, so A is accepted again.
                if (titles.size > limit) titles.poll()
            }
        }
        return true
    }

    fun clear() {
        titles.clear()
    }
}

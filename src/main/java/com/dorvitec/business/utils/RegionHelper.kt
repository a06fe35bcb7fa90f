/*
 * Turns the server region that ServerLocator reports into a decoded string. The lookup table is
 * keyed by the US, EU and AP codes from Region.
 */
package com.dorvitec.business.utils

import android.util.SparseArray

import com.gold.miner.mania.StringFog
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator

object RegionHelper {
    private val SERVER_REGION_US = Region.US.getRegion()
    private val SERVER_REGION_EU = Region.EU.getRegion()
    private val SERVER_REGION_AP = Region.AP.getRegion()

    /**
     * The table is filled once, when Opa is first used. Each read of region asks ServerLocator
     * again, so the value follows any change in the reported region.
     */
    object Opa {
        private val regions: SparseArray<String> = SparseArray()

        init {
            regions.put(SERVER_REGION_US, StringFog.decrypt(""))
            regions.put(SERVER_REGION_EU, StringFog.decrypt(""))
            regions.put(SERVER_REGION_AP, StringFog.decrypt(""))
        }

        val region: String
            get() {
                return regions[ServerLocator.getServerRegion(true).getRegion()]
            }

        // Returns a fixed decoded value that does not depend on the reported region.
        val testRegion: String
            get() = StringFog.decrypt("")
    }
}

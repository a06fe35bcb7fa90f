/*
 * Checks that ArmadaManager keeps an auto-cache policy in AutoCacheManager's shared instance only
 * between startAutoCache and stopAutoCache. A second space covers the other order: a start
 * requested before the source exists still yields a policy once createIncentiveSource runs.
 */
package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.TestHost
import com.gardavio.android.armada.api.TestAutoCacheConfig
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AutoCacheTest {
    private val armada = TestHost.start()
    private val manager = armada.armadaManager

    /**
     * Enables auto caching for the space and gives it a config with autoCache on, before any
     * source is made for it.
     */
    private fun autoCacheConfig(space: Int) {
        armada.testArmadaConfig.enableAutoCache(space, true)
        armada.testArmadaConfig.setAutoCacheConfig(space, TestAutoCacheConfig().apply { autoCache = true })
    }

    @Test
    fun startAutoCacheSchedulesTheSpaceUntilStopped() {
        autoCacheConfig(61)
        manager.createPopupSource(61)
        assertNull(AutoCacheManager.obtainInstance().getPolicy(61))
        manager.startAutoCache(61)
        assertNotNull(AutoCacheManager.obtainInstance().getPolicy(61))
        manager.stopAutoCache(61)
        assertNull(AutoCacheManager.obtainInstance().getPolicy(61))

        // asked for before the space's source exists: scheduled when it is created
        autoCacheConfig(62)
        manager.startAutoCache(62)
        manager.createIncentiveSource(62)
        assertNotNull(AutoCacheManager.obtainInstance().getPolicy(62))
    }
}

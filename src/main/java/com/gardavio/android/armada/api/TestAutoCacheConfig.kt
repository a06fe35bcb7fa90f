/*
 * Holds auto-cache settings: an on/off flag, the loader types allowed to auto-cache, optional load
 * intervals and an item limit that defaults to -1.
 */
package com.gardavio.android.armada.api

class TestAutoCacheConfig {
    /**
     * 是否自动缓存素材
     */
    var autoCache = false
    /**
     * 是否可以同时支持的自动缓存素材类型
     */
    var supportAutoCacheTypes = hashSetOf<IMaterialLoaderType>()
    /**
     * 加载间隔。
     */
    var intervals: Array<String>? = null
    /**
     * 最大加载项。
     */
    var limit = -1
}

package com.gardavio.android.armada.impl

/**
 * The ad networks: AdMob, Facebook Audience Network, AppLovin, CMS, Flurry, Vungle, IronSource,
 * MoPub, Unity Ads. A network counts as initialised once its SDK start-up reported it with
 * [onInitialized].
 */
enum class PLF : IPlatform {
    am, fb, alv, cms, flr, vg, irs, mp, unt;

    @Volatile
    private var sdkVersion = ""

    @Volatile
    private var initialized = false

    fun onInitialized(version: String) {
        sdkVersion = version
        initialized = true
    }

    override fun getPlatformName(): String = name

    override fun getVersion(): String = sdkVersion

    override fun isInitialized(): Boolean = initialized
}

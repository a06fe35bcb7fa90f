package com.gold.miner.mania

import com.dorvitec.business.base.WKBaseLaunchActivity

/** The app's launcher (named in the manifest): the splash, then [MainActivity]. */
class LaunchActivity : WKBaseLaunchActivity() {
    override val mainActivityClass = MainActivity::class.java
}

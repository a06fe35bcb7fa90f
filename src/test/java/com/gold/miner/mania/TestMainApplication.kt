package com.gold.miner.mania

import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils

/**
 * The app under Robolectric, which takes this class by its name in place of [MainApplication] and runs
 * none of the manifest's providers: as androidx.startup's provider does on a device before the app's
 * onCreate, each test's application gets its WorkManager here (one set of WorkManager threads serves all).
 */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        // SharePreUtils keeps the first application's settings for the whole test JVM: each app starts unactivated,
        // and with the key "" empty, under which every hidden settings key puts its value, whatever its type
        SharePreUtils.getInstance(this).setStringValue(SettingId.ACTIVATE_TOKEN, null)
        SharePreUtils.getInstance(this).setStringValue("", null)
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
        super.onCreate()
    }

    private companion object {
        val configuration = Configuration.Builder().build()
    }
}

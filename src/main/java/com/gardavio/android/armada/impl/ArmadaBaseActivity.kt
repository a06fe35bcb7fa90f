/*
 * Base activity that opens an ArmadaSpaceSession in onCreate and closes it in onDestroy. It does
 * so only when started with a positive space id that the armada manager reports as internal.
 * Closing the session by setting its end time is what sends the report.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.os.Bundle
import com.gardavio.android.armada.api.IArmada
import com.gold.miner.mania.StringFog

/**
 * 基类Activity, 用于记录行为
 */
abstract class ArmadaBaseActivity : Activity() {

    companion object {
        val spaceIdExtra = StringFog.decrypt("")
    }

    var tracker: ArmadaSpaceSession? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra yields 0, which fails the spaceId > 0 check, so no session is made.
        val spaceId = intent.getIntExtra(spaceIdExtra, 0)
        val armada: IArmada? = ArmadaInitializer.sArmada
        if (spaceId > 0 && armada != null && armada.getArmadaManager().isInternalSpace(spaceId)) {
            tracker = ArmadaSpaceSession(this, spaceId, StringFog.decrypt(""))
            tracker?.setStartTime(System.currentTimeMillis())
        }
    }

    override fun onDestroy() {
        // setEndTime unregisters the session's receiver and sends its report; tracker is cleared
        // afterwards so the session is no longer referenced.
        tracker?.setEndTime(System.currentTimeMillis())
        tracker = null
        super.onDestroy()
    }
}

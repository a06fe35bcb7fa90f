/*
 * Receives an activation result on the RDAU path. It always clears
 * DPManagerImpl.isRdauActiveRequesting, stores the time under KEY_LAST_RDAU_ACTIVE_TIME on code 0,
 * and on code 1 rechecks the token unless Activator is activating.
 */
package com.dorvitec.business.func.record.dp

import com.cloud.sdk.active.IActiveResultListener
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

internal class RdauActiveListener : IActiveResultListener {
    override fun onActiveResult(code: Int, message: String?) {
        DPManagerImpl.isRdauActiveRequesting = false
        // The stored time makes openRdauActiveRecord wait ACTIVE_THRESHOLD before reporting again.
        if (code == 0) {
            SharePreUtils.instance.putLong(
                DPManagerImpl.KEY_LAST_RDAU_ACTIVE_TIME,
                System.currentTimeMillis()
            )
        } else if (code == 1) {
            if (!Activator.getInstance(
                    wwkk.app().applicationContext
                ).isActivating
            ) {
                TokenProvider.checkToken(wwkk.app())
            }
        }
    }
}

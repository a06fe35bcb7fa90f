/*
 * Declares what the library asks of OPA push handling: the user id, the test-server switch, FCM
 * data and notification-click processing, show and click records, and a map of switch settings.
 * wwkk.opa() returns the implementation that wwkk.Ext.setOpa stored. WKBaseOpaHandler reports its
 * results through recordShow and recordClick, and the nested callbacks let the app take messages
 * and clicks.
 */
package com.dorvitec.business.func.opa

import android.content.Intent
import com.nip.e.ActStatus
import com.nip.e.EdStatus
import com.nip.s.PushMeta

interface OpaManager {
    fun isTestServerEnabled(): Boolean
    fun getUserId(): String
    fun setUserId(userId: String?)
    fun init()
    fun setOpaMessageReceiver(receiver: OpaMessageReceiver)
    fun setOpaMigrateManager(mgr: OpaMigrateManager)
    fun processFCMMixData(intent: Intent)
    fun processNotificationClick(meta: PushMeta, o: Any): ActStatus.Info?
    fun enableAutoProcessFCMMixDataInBaseActivity(enabled: Boolean)
    fun setNotificationClickListener(listener: NotificationClickListener)
    fun recordShow(status: EdStatus, info: EdStatus.Info?, meta: PushMeta?)
    fun recordClick(status: ActStatus, info: ActStatus.Info?, meta: PushMeta?)
    fun enableTestServer(isTestServerEnabled: Boolean)
    fun updateSwitchSetting(switchSetting: Map<String, Int>)
    fun getSwitchSetting(): Map<String, Int>

    interface OpaMessageReceiver {
        fun onMessageReceiver(meta: PushMeta, o: Any): Boolean
    }

    interface OpaMigrateManager {
        val currentBranchSwitch: Int
    }

    interface NotificationClickListener {
        fun onClickNotification(meta: PushMeta, o: Any): ActStatus.Info?
    }
}

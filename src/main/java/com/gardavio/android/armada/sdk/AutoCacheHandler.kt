/*
 * Runs automatic ad caching: scheduleLoad either loads an ad source at once or posts a message
 * carrying its id after a random delay, and handleMessage later unpacks that id and calls
 * loadAdSource. A load is dropped when the system reports low memory or the network is metered;
 * otherwise a paused MaterialRequest of type MtrRqTp.AT is bound to the ad source found through
 * ArmadaManager.
 */
package com.gardavio.android.armada.sdk

import android.app.ActivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gold.miner.mania.StringFog
import java.util.Random

/**
 * The no-argument Handler constructor ties this handler to the Looper of the creating thread, so
 * delayed loads run there.
 */
class AutoCacheHandler : Handler() {

    override fun handleMessage(msg: Message) {
        msg.data?.let {
            // A missing key yields 0, and ids of 0 or below are ignored.
            val adsSourceId = it.getInt(extraKey, 0)
            if (adsSourceId > 0) loadAdSource(adsSourceId)
        }
    }

    private fun loadAdSource(adsSourceId: Int) {
        val context = ArmadaManager.sHostContext ?: return
        (context.getSystemService(StringFog.decrypt("")) as? ActivityManager)?.run {
            val memInfo = ActivityManager.MemoryInfo()
            getMemoryInfo(memInfo)
            // This return, like the one in the apply block below, leaves loadAdSource itself
            // because run and apply are inline, so no request is bound.
            if (memInfo.lowMemory) return // 当手机内存较低时APP时，不要进行自动缓存
        }
        MaterialRequest(adsSourceId).also {
            it.isPaused = true
            it.requestType = MtrRqTp.AT
        }.apply {
            if (!DeviceInfoUtils.isUnmeteredNetwork(context)) return
        }.also {
            ArmadaManager.instance.findAdsSource(adsSourceId)?.let { adsSource ->
                adsSource.bindSession(context, it)
            } ?: run {
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.logError(AdContext(adsSourceId), StringFog.decrypt(""))
                }
            }
        }
    }

    /**
     * AT加载
     *
     * @param adsSourceId
     */
    fun scheduleLoad(adsSourceId: Int) {
        //随机延迟0至299秒后加载
        if (ArmadaManager.randomAutoCache) {
            // nextInt(300) gives 0 to 299, so a draw of 42 delays the load by 42000 ms.
            val delayed = Random().nextInt(300) * 1000L
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.logError(AdContext(adsSourceId), StringFog.decrypt("") + delayed)
            }
            // Every message uses the same what value, so this cancels any pending load, even for
            // another source; only the latest scheduled id survives.
            removeMessages(messageWhat)
            sendMessageDelayed(Message().apply {
                what = messageWhat
                data = Bundle().also { it.putInt(extraKey, adsSourceId) }
            }, delayed)
        } else {
            loadAdSource(adsSourceId)
        }
    }

    companion object {
        private var messageWhat = 1
        private var extraKey = StringFog.decrypt("")
    }

}

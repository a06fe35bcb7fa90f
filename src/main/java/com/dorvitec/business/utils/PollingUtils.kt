/*
 * Starts and stops a repeating alarm that delivers an Intent to a service class with a given
 * action. Stopping works only because both methods build an equal PendingIntent: the same class,
 * the same action and request code 0.
 */
package com.dorvitec.business.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

import com.gold.miner.mania.StringFog

/**
 * 轮询工具类
 */
object PollingUtils {

    /**
     * 开启轮询服务
     *
     * @param seconds      时间间隔，单位为秒
     * @param serviceClass service类
     * @param action       action
     */
    fun startPollingService(context: Context, seconds: Int, serviceClass: Class<*>, action: String) {
        // 获取AlarmManager系统服务
        val manager = context.getSystemService(StringFog.decrypt("")) as AlarmManager

        // 包装待执行的意图
        val intent = Intent(context, serviceClass)
        intent.setAction(action)
        // FLAG_UPDATE_CURRENT with request code 0 reuses the PendingIntent for the same class and
        // action, so calling start again replaces the earlier alarm. For example, seconds = 30
        // gives a 30000 ms interval, and the first run fires at once because the trigger is the
        // current elapsed time.
        val pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // 触发服务的起始时间
        val triggerAtTime = SystemClock.elapsedRealtime()
        // 使用AlarmManger的setRepeating方法设置定期执行的时间间隔（seconds秒）和需要执行的Service
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, (seconds * 1000).toLong(), pendingIntent)
    }

    /**
     * 停止轮询服务
     */
    fun stopPollingService(context: Context, cls: Class<*>, action: String) {
        val manager = context.getSystemService(StringFog.decrypt("")) as AlarmManager
        val intent = Intent(context, cls)
        intent.setAction(action)
        // The class and action must match those given to startPollingService, or cancel finds no
        // alarm to remove.
        val pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // 取消正在执行的服务
        manager.cancel(pendingIntent)
    }
}

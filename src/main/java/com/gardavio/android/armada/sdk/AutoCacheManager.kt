/*
 * Keeps ad slots pre-loaded on a schedule taken from per-slot AutoCacheSchedule policies.
 * setPolicy stores a policy and hands its current window to scheduleWindow, which starts the cache
 * loop at once or sets a load alarm for the window start, plus an expiry alarm for its end. The
 * loop is runAutoCache: each run either waits out a loaded ad or triggers a load, then re-arms the
 * slot's cache alarm through rescheduleAlarm. All per-slot state sits in unlocked HashMaps keyed
 * by slot id, and alarm calls go to a lazily created AlarmScheduler.
 */
package com.gardavio.android.armada.sdk

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Process
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.Clock
import com.gold.miner.mania.StringFog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class AutoCacheManager private constructor() {
	/**
	 * Registered on the application context the first time scheduleWindow runs; unregistered only
	 * in clearInstance.
	 */
	private var receiver : AutoCacheReceiver? = null
	private var alarmScheduler : AlarmScheduler? = null
	/**
	 * A slot present here has an active cache loop; scheduleCache, cancelCache and runAutoCache
	 * all gate on this key, and rescheduleAlarm re-arms the stored intent.
	 */
	private val cacheIntents = HashMap<Int, PendingIntent>()

	// used to fetch cache in special time
	private val loadIntents = HashMap<Int, PendingIntent>()

	// used to cleanup cache when current limited time is expired.
	private val expiryIntents = HashMap<Int, PendingIntent>()
	/**
	 * Loads triggered since the slot last had a loaded ad or last used up maxRetries.
	 */
	private val retryCounts = HashMap<Int, Int>()
	private val policies = HashMap<Int, AutoCacheSchedule>()
	private val attemptTracker = AttemptTracker()

	/**
	 * The policy is kept only when both the policy and the caller enable auto cache; otherwise an
	 * existing policy is dropped and its loop cancelled. A replacement reschedules only if its
	 * current window differs, e.g. previous [1000, 5000] and new [1000, 6000] reschedule, while an
	 * identical window leaves running alarms alone.
	 */
	fun setPolicy(context : Context, slotId : Int, policy : AutoCacheSchedule, autoCache : Boolean) {
		if (policy.autoCache && autoCache) {
			val now = Clock.now()
			val window = policy.findWindow(now)
			val previous = policies[slotId]
			policies[slotId] = policy
			if (previous != null) {
				val previousWindow = previous.findWindow(now)
				// Windows match when both are null or both bounds are equal.
				val isSame = (window == null && previousWindow == null) || (window != null && previousWindow != null && window[0] == previousWindow[0] && window[1] == previousWindow[1])
				if (previous.limit == policy.limit) {
					if (ArmadaManager.sDebugMode) { AppLog.logWarn(AdContext(slotId), StringFog.decrypt("") + previous.limit + StringFog.decrypt("") + policy.limit) }
				}
				if (!isSame) {
					if (ArmadaManager.sDebugMode) { AppLog.logWarn(AdContext(slotId), StringFog.decrypt("")) }
					scheduleWindow(context, slotId, window)
				}
			} else {
				scheduleWindow(context, slotId, window)
			}
		} else if (policies.containsKey(slotId)) {
			if (ArmadaManager.sDebugMode) { AppLog.logWarn(AdContext(slotId), StringFog.decrypt("")) }
			policies.remove(slotId)
			cancelCache(ArmadaManager.sHostContext, slotId)
		}
	}

	fun getPolicy(slotId : Int) : AutoCacheSchedule? {
		return policies[slotId]
	}

	/**
	 * Only used to build debug log text.
	 */
	private fun formatTime(t: Long): String {
		val calendar = Calendar.getInstance()
		calendar.timeInMillis = t
		return SimpleDateFormat(StringFog.decrypt(""), Locale.ENGLISH).format(calendar.time)
	}

	/**
	 * Cancels any pending load and expiry alarms first, so each slot holds at most one of each. A
	 * null window caches now with no end; a started window, e.g. [now - 1 min, now + 1 h], caches
	 * now and sets expiry in one hour; a future window sets a load alarm at its start carrying the
	 * end time.
	 */
	private fun scheduleWindow(context : Context, slotId: Int, window : LongArray?) {
		if (receiver == null) {
			val receiver = AutoCacheReceiver()
			this.receiver = receiver
			val filter = IntentFilter()
			filter.addAction(StringFog.decrypt(""))
			filter.addAction(StringFog.decrypt(""))
			filter.addAction(StringFog.decrypt(""))
			context.applicationContext.registerReceiver(receiver, filter)
		}
		if (loadIntents.containsKey(slotId)) {
			cancelAlarm(loadIntents.remove(slotId))
		}
		if (expiryIntents.containsKey(slotId)) {
			cancelAlarm(expiryIntents.remove(slotId))
		}
		if (window == null) {
			if (ArmadaManager.sDebugMode) {AppLog.logWarn(AdContext(slotId), StringFog.decrypt(""))}
			scheduleCache(context, slotId)
		} else {
			if (window[0] <= Clock.now()) {
				if (ArmadaManager.sDebugMode) {AppLog.logWarn(AdContext(slotId), StringFog.decrypt(""))}
				scheduleCache(context, slotId)
				scheduleAt(context, slotId, window[1])
			} else {
				if (ArmadaManager.sDebugMode) {AppLog.logWarn(AdContext(slotId), StringFog.decrypt("") + formatTime(window[0]))}
				val loadIntent = createLoadIntent(context, slotId, window[1])
				setAlarm(window[0], loadIntent)
			}
		}
	}

	/**
	 * Replaces any earlier expiry alarm for the slot, so only the latest end time stays armed.
	 */
	private fun scheduleAt(context: Context, slotId: Int, t: Long) {
		if (expiryIntents.containsKey(slotId)) {
			cancelAlarm(expiryIntents.remove(slotId))
		}
		if (ArmadaManager.sDebugMode) {AppLog.logWarn(AdContext(slotId), StringFog.decrypt("") + formatTime(t))}
		val pendingIntent = createExpiryIntent(context, slotId, t)
		setAlarm(t, pendingIntent)
	}

	private fun createLoadIntent(context: Context, slotId: Int, expiryTime: Long): PendingIntent {
		val intent = Intent()
		intent.action = StringFog.decrypt("")
		intent.putExtra(StringFog.decrypt(""), expiryTime)
		intent.putExtra(StringFog.decrypt(""), slotId)
		intent.setPackage(context.packageName)
		// FLAG_UPDATE_CURRENT with a stable request code reuses the matching PendingIntent and
		// updates its extras, so later cancels still match it.
		val pendingIntent = PendingIntent.getBroadcast(context, loadRequestCode(slotId), intent, PendingIntent.FLAG_UPDATE_CURRENT or immutableFlag)
		loadIntents[slotId] = pendingIntent
		return pendingIntent
	}

	private fun createExpiryIntent(context: Context, slotId: Int, t: Long): PendingIntent {
		val intent = Intent()
		intent.action = StringFog.decrypt("")
		intent.putExtra(StringFog.decrypt(""), slotId)
		intent.putExtra(StringFog.decrypt(""), t)
		intent.setPackage(context.packageName)
		val pendingIntent = PendingIntent.getBroadcast(context, expiryRequestCode(slotId), intent, PendingIntent.FLAG_UPDATE_CURRENT or immutableFlag)
		expiryIntents[slotId] = pendingIntent
		return pendingIntent
	}

	/**
	 * Returns early when the loop is already running; otherwise records the cache intent and runs
	 * one cache pass at once instead of waiting for an alarm.
	 */
	fun scheduleCache(context: Context, slotId: Int) {
		if (cacheIntents.containsKey(slotId)) {
			return
		}
		if (ArmadaManager.sDebugMode) {
			val pid = Process.myPid()
			AppLog.logWarn(AdContext(slotId), StringFog.decrypt("") + pid)
		}
		val intent = Intent()
		intent.action = StringFog.decrypt("")
		intent.setPackage(context.packageName)
		intent.putExtra(StringFog.decrypt(""), slotId)
		val cacheIntent = PendingIntent.getBroadcast(context, cacheRequestCode(slotId), intent, PendingIntent.FLAG_UPDATE_CURRENT or immutableFlag)
		cacheIntents[slotId] = cacheIntent
		runAutoCache(context, slotId)
	}

	/**
	 * Derived only from the slot id, so repeated calls for one slot give the same code and
	 * getBroadcast returns a matching intent.
	 */
	private fun cacheRequestCode(slotId: Int): Int {
		val s = StringFog.decrypt("") + slotId
		return s.hashCode()
	}

	private fun loadRequestCode(slotId: Int): Int {
		val s = StringFog.decrypt("") + slotId
		return s.hashCode()
	}

	private fun expiryRequestCode(slotId: Int): Int {
		val s = StringFog.decrypt("") + slotId
		return s.hashCode()
	}

	/**
	 * Passing null makes the next setAlarm or cancelAlarm create a default AlarmScheduler.
	 */
	fun setAlarmScheduler(scheduler: AlarmScheduler?) {
		this.alarmScheduler = scheduler
	}

	/**
	 * Drops the singleton after cancelling every recorded alarm, so the next obtainInstance starts
	 * with empty maps.
	 */
	fun clearInstance() {
		receiver?.let { ArmadaManager.sHostContext?.applicationContext?.unregisterReceiver(it) }
		(cacheIntents.values + loadIntents.values + expiryIntents.values).forEach { cancelAlarm(it) }
		instance = null
	}

	private fun cancelAlarm(pendingIntent: PendingIntent?) {
		if (alarmScheduler == null) {
			alarmScheduler = AlarmScheduler()
		}
		alarmScheduler?.cancelAlarm(pendingIntent)
	}

	private fun setAlarm(at: Long, pendingIntent: PendingIntent?) {
		if (alarmScheduler == null) {
			alarmScheduler = AlarmScheduler()
		}
		alarmScheduler?.setAlarm(at, pendingIntent)
	}

	/**
	 * Cancels before setting, so the slot's cache alarm exists once and fires at now + interval.
	 */
	private fun rescheduleAlarm(context: Context, slotId: Int, interval: Long) {
		val pendingIntent = pendingIntent(slotId)
		if (ArmadaManager.sDebugMode) {
			AppLog.logInfo(AdContext(slotId), StringFog.decrypt("") + interval + StringFog.decrypt(""))
		}
		cancelAlarm(pendingIntent)
		setAlarm(Clock.now() + interval, pendingIntent)
	}

	/**
	 * Removing the slot from cacheIntents also stops any later runAutoCache pass from doing work.
	 */
	fun cancelCache(context: Context?, slotId: Int) {
		if (!cacheIntents.containsKey(slotId)) {
			return
		}
		if (ArmadaManager.sDebugMode) {
			val pid = Process.myPid()
			AppLog.logInfo(AdContext(slotId), StringFog.decrypt("") + pid)
		}
		cancelAlarm(pendingIntent(slotId))
		cacheIntents.remove(slotId)
	}

	/**
	 * For slots with a policy only: a future `at` starts caching with expiry at `at`, a past `at`
	 * recomputes the window from the policy, and `at` of zero or less caches without an expiry.
	 */
	fun scheduleCacheAt(context: Context, slotId: Int, at: Long) {
		if(!policies.containsKey(slotId)) {
			return;
		}
		if (at > 0) {
			val now = Clock.now()
			if (at > now) {
				obtainInstance().scheduleCache(context, slotId)
				obtainInstance().scheduleAt(context, slotId, at)
			} else {
				if (ArmadaManager.sDebugMode) {AppLog.logError(AdContext(slotId), StringFog.decrypt(""))}
				val policy = policies[slotId]
				if (policy != null) {
					scheduleWindow(context, slotId, policy.findWindow(now))
				}
			}
		} else {
			obtainInstance().scheduleCache(context, slotId)
		}
	}

	/**
	 * Inside a started window whose end differs from `at`, only the expiry alarm moves to the
	 * window end, e.g. window [9:00, 12:00] at 10:00 with at = 11:00 re-arms expiry for 12:00.
	 * Otherwise the loop stops and is rescheduled from findCurrentWindow; no policy, a
	 * non-positive `at` or a null window does nothing.
	 */
	fun updateCacheTime(context: Context, slotId: Int, at: Long) {
		val policy = policies[slotId]
		if (policy != null && at > 0) {
			val now = Clock.now()
			val window = policy.findWindow(now)
			if (window != null) {
				if (window[1] != at && window[0] <= now) {
					if (ArmadaManager.sDebugMode) {
						AppLog.logError(AdContext(slotId), StringFog.decrypt(""))
					}
					scheduleAt(context, slotId, window[1])
				} else {
					obtainInstance().cancelCache(context, slotId)
					val current = policy.findCurrentWindow(Clock.now())
					scheduleWindow(context, slotId, current)
				}
			}
		}
	}

	private fun pendingIntent(slotId: Int): PendingIntent? {
		return cacheIntents[slotId]
	}

	/**
	 * A positive maxLoadedTime resets the retry count and waits max(that, 5 min), e.g. 20 min
	 * waits 20 min and 1 min waits 5 min. Otherwise counts 0, 1 and 2 each trigger a load 5 min
	 * apart; at 3 the count resets and the next run is in one hour.
	 */
	fun runAutoCache(context: Context, slotId: Int) {
		if (!cacheIntents.containsKey(slotId)) {
			return
		}
		val source = ArmadaManager.getInstance().findAdsSource(slotId)
		val policy = policies[slotId]
		if (source != null && policy != null) {
			if (ArmadaManager.sDebugMode) {
				val pid = Process.myPid()
				AppLog.logInfo(AdContext(slotId), StringFog.decrypt("") + pid)
			}
			val awaitms = source.maxLoadedTime()
			if (awaitms > 0) {
				if (ArmadaManager.sDebugMode) {
					AppLog.logInfo(AdContext(slotId), StringFog.decrypt("") + awaitms + StringFog.decrypt(""))
				}
				retryCounts[slotId] = 0; // loaded

				val interval = defaultIntervalMs
				rescheduleAlarm(context, slotId, Math.max(awaitms, interval))
			} else {
				var count = retryCounts[slotId]
				count = count ?: 0
				var interval = defaultIntervalMs
				var shouldLoad = true
				val now = Clock.now()
				val window = policy.findWindow(Clock.now())
				// A window that exists but does not contain now blocks loading; a null window
				// places no time limit.
				if (window != null && (window[0] > now || window[1] < now)) {
					if (ArmadaManager.sDebugMode) {
						AppLog.logError(AdContext(slotId), StringFog.decrypt(""))
					}
					shouldLoad = false
				}

				// A limit of zero or less means no cap on recorded attempts.
				if (policy.limit > 0 && attemptTracker.getAttemptCount(slotId) >= policy.limit) {
					if (ArmadaManager.sDebugMode) {
						AppLog.logInfo(AdContext(slotId), StringFog.decrypt("") + policy.limit)
					}
					shouldLoad = false
				}

				if (shouldLoad) {
					if (count < maxRetries) {
						if (ArmadaManager.sDebugMode) {
							AppLog.logInfo(AdContext(slotId), StringFog.decrypt(""))
						}

						ArmadaManager.getInstance().triggerAutoCache(context, slotId)
						retryCounts[slotId] = count + 1
						attemptTracker.recordAttempt(slotId)
					} else {
						// retries used up: reset the counter and wait an hour
						if (ArmadaManager.sDebugMode) {
							AppLog.logWarn(AdContext(slotId), StringFog.decrypt(""))
						}
						retryCounts[slotId] = 0
						interval = 60 * 60 * 1000L
					}
				}
				// Runs even when loading was blocked, so the loop keeps checking every interval
				// without touching the retry count.
				rescheduleAlarm(context, slotId, interval)
			}
		}
	}

	companion object {
		/**
		 * 300000 ms is five minutes, the spacing between cache passes.
		 */
		private var defaultIntervalMs = 300000L

		private var maxRetries = 3 // three times

		private var instance: AutoCacheManager? = null

		/**
		 * FLAG_IMMUTABLE exists from API 23; older levels add no flag.
		 */
		private val immutableFlag = if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE else 0

		protected fun getDefaultInterval() : Long {
			return defaultIntervalMs
		}

		@JvmStatic
		fun obtainInstance(): AutoCacheManager {
			var current = instance
			if (current == null) {
				current = AutoCacheManager()
				instance = current
			}
			return current
		}

		@JvmStatic
		fun warmUp() {
		}
	}
}

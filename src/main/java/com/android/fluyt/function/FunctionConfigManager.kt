/*
 * Keeps display rules for each ad space and decides whether an ad space may show now. addAdSpace
 * registers an id with its own FunctionConfigParser. updateConfig, called from isShowable or for
 * every id by startUpdateTask, hands a FunctionUpdateTask to one single-thread executor, whose
 * listener stores the parsed FunctionConfig list in mConfigMap. isShowable picks the first config
 * whose time window and weekday match now, then checks its interval and daily cap against the
 * last-show timestamp and today's count kept in Fluyt.sPrefs. onMaterialShow writes those two
 * values after each show, so the limits only hold if it is called.
 */
package com.android.fluyt.function

import android.text.format.DateUtils
import com.android.fluyt.sdk.Fluyt
import com.android.fluyt.utils.TLog
import com.gold.miner.mania.StringFog
import org.json.JSONArray
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class FunctionConfigManager private constructor() {

    /**
     * Plain HashSet, read by startUpdateTask and changed by addAdSpace and removeAdSpace.
     */
    private val mAdSpace = HashSet<Int?>()
    private val mParseConfigs = ConcurrentHashMap<Int?, IParseConfig>()
    /**
     * Keyed by ad space id. Each update replaces the whole list for that id.
     */
    private val mConfigMap = ConcurrentHashMap<Int?, List<FunctionConfig>?>()

    companion object {
        val TAG = FunctionConfigManager::class.java.simpleName

        @Volatile
        private var sInstance: FunctionConfigManager? = null
        // One worker thread, so tasks submitted here run one at a time in submission order.
        private val sExecutorService = Executors.newSingleThreadExecutor()

        @JvmStatic
        val instance: FunctionConfigManager
            get() {
                // Double-checked locking on the volatile field creates the instance at most once,
                // even with concurrent first calls.
                if (sInstance == null) {
                    synchronized(FunctionConfigManager::class.java) {
                        if (sInstance == null) {
                            sInstance = FunctionConfigManager()
                        }
                    }
                }
                return sInstance!!
            }

        // Appends the id so each ad space keeps its own count under its own key.
        private fun getShowTimesKey(adSpaceId: Int): String {
            return StringFog.decrypt("")+adSpaceId
        }

        private fun getKeyShowTimestamp(adSpaceId: Int): String {
            return StringFog.decrypt("")+adSpaceId
        }
    }

    /**
     * Ids that are null or not positive are only logged. Adding an id again replaces its parser
     * with a new one.
     */
    fun addAdSpace(adSpace: Int?) {
        if (adSpace != null && adSpace > 0) {
            mAdSpace.add(adSpace)
            mParseConfigs[adSpace] = FunctionConfigParser()
        } else {
            if (TLog.DBG) {
                TLog.i(TAG, StringFog.decrypt("")+adSpace)
            }
        }
    }

    /**
     * Increments the count if the previous show was today in local time and otherwise restarts it
     * at 1. For example, a count of 2 with a last show at 09:00 today becomes 3, while a last show
     * yesterday gives 1. Throws if adSpace is null or prefs are not set.
     */
    fun onMaterialShow(adSpace: Int?) {
        val now = System.currentTimeMillis()
        val prefs = Fluyt.sPrefs
        val lastShowTime = prefs!!.getLong(getKeyShowTimestamp(adSpace!!))
        prefs.setLong(getKeyShowTimestamp(adSpace), now)
        if (DateUtils.isToday(lastShowTime)) {
            val todayTimes = prefs.getInt(getShowTimesKey(adSpace))
            prefs.setInt(getShowTimesKey(adSpace), todayTimes + 1)
        } else {
            prefs.setInt(getShowTimesKey(adSpace), 1)
        }
        prefs.setLong(getKeyShowTimestamp(adSpace), now)
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("")+ prefs.getInt(getShowTimesKey(adSpace)))
        }
    }

    /**
     * Leaves any stored config list and the saved prefs values in place.
     */
    fun removeAdSpace(adSpace: Int?) {
        if (adSpace != null) {
            mAdSpace.remove(adSpace)
            mParseConfigs.remove(adSpace)
        }
    }

    @JvmOverloads
    fun isShowable(adSpace: Int, byDefault: Boolean = false): Boolean {
        // The refresh is only handed to the executor here, and the lookup below reads whatever
        // list mConfigMap holds at that moment.
        updateConfig(adSpace)
        val config = mConfigMap[adSpace]
        // byDefault applies only when no rules exist. If rules exist but none matches the current
        // time and weekday, the result is false.
        if (config == null) {
            return byDefault
        } else if (config.isEmpty()) {
            return byDefault
        } else {
            for (c in config) {
                if (c.isShowable(System.currentTimeMillis())) {
                    return isShowableInternal(adSpace, c)
                }
            }
        }
        return false
    }

    /**
     * Both checks use the timestamp written by onMaterialShow.
     */
    private fun isShowableInternal(adSpace: Int?, config: FunctionConfig?): Boolean {
        if (adSpace == null || config == null) {
            return false
        }
        val prefs = Fluyt.sPrefs
        val lastShowTime = prefs!!.getLong(getKeyShowTimestamp(adSpace))
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("")+lastShowTime +StringFog.decrypt("") + config.intervalToMillis)
        }
        // For example, with a 60 s interval and a last show 30 s ago, 30000 < 60000, so showing is
        // refused.
        if (System.currentTimeMillis() - lastShowTime < config.intervalToMillis) {
            if (TLog.DBG) {
                TLog.i(TAG, StringFog.decrypt(""))
            }
            return false
        }
        // The daily cap is checked only if the last show was today. A count left over from an
        // earlier day is ignored, and onMaterialShow resets it to 1 at the next show.
        if (DateUtils.isToday(lastShowTime)) {
            val todayTimes = prefs.getInt(getShowTimesKey(adSpace))
            if (TLog.DBG) {
                TLog.i(TAG, StringFog.decrypt("")+todayTimes + StringFog.decrypt("")+ config.getDailyLimit())
            }
            // For example, with a limit of 3 and 3 shows today, this refuses.
            if (todayTimes >= config.getDailyLimit()) {
                if (TLog.DBG) {
                    TLog.i(TAG, StringFog.decrypt(""))
                }
                return false
            }
        }
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt(""))
        }
        return true
    }

    private fun updateConfig(adSpace: Int?) {
        // Throws NullPointerException for a null id. For an id never added, the task gets a null
        // parser.
        val adSpaceId = adSpace!!
        val task = FunctionUpdateTask(adSpaceId, getParseConfig(adSpaceId))
        task.setFunctionUpDateListener(object : FunctionUpdateTask.FunctionUpDateListener {
            override fun onFunctionUpdate(adSpaceId: Int, config: List<FunctionConfig>) {
                // Replaces the previous list for that id rather than merging with it.
                mConfigMap[adSpaceId] = config
            }

        })
        task.executeOnExecutor(sExecutorService)
    }

    private fun getParseConfig(adSpace: Int): IParseConfig? {
        return mParseConfigs[adSpace]
    }

    fun startUpdateTask() {
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt(""))
        }
        // Returns at once when no ad space is registered.
        if (mAdSpace.isEmpty()) {
            return
        }
        for (adSpace in mAdSpace) {
            updateConfig(adSpace)
        }
    }


    /**
     * FunctionConfigParser is the implementation registered per ad space in addAdSpace, and it
     * turns a JSON array into the list that is stored in mConfigMap.
     */
    interface IParseConfig {
        fun parseData(configArray: JSONArray): List<FunctionConfig>
    }

}

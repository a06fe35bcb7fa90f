// Stands in for com.gardavio.android.counter_dp.CounterDPRecorder of the maker's counter_dp library,
// which is not available. It keeps the context and assist given to init and counts the starts per day
// (in its own preferences file); the first start of a new day hands the previous day's count on to the
// assist. It sends nothing anywhere.
package com.gardavio.android.counter_dp

import android.content.Context
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CounterDPRecorder {

    const val EVENT_DAILY_STARTS = "counter_daily_starts"
    private const val PREFS = "counter_dp"
    private const val KEY_DAY = "day"
    private const val KEY_COUNT = "count"

    var context: Context? = null
        private set
    var assist: ICounterDPAssist? = null
        private set

    @JvmStatic
    fun init(context: Context?, assist: ICounterDPAssist) {
        this.context = context?.applicationContext ?: context
        this.assist = assist
        val prefs = this.context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val day = prefs.getString(KEY_DAY, null)
        val count = prefs.getInt(KEY_COUNT, 0)
        if (day != null && day != today && count > 0) {
            val data = hashMapOf<String, Any?>(KEY_DAY to day, KEY_COUNT to count)
            if (assist.isDebug()) {
                Log.d("CounterDPRecorder", "$EVENT_DAILY_STARTS $data")
            }
            assist.record(EVENT_DAILY_STARTS, data)
        }
        val newCount = if (day == today) count + 1 else 1
        prefs.edit().putString(KEY_DAY, today).putInt(KEY_COUNT, newCount).apply()
    }
}

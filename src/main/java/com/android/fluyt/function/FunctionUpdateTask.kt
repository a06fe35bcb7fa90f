package com.android.fluyt.function

import com.android.fluyt.sdk.Fluyt
import com.android.fluyt.utils.TLog
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.ExecutorService

/**
 * Fetches the function config of one ad space from Armada (Fluyt.armadaManager.updateFunctionConfig,
 * which may ask the config server) on the given executor, parses it with [parser] and hands the result
 * to the listener, on the executor's thread.
 */
class FunctionUpdateTask(private val adSpaceId: Int, private val parser: FunctionConfigManager.IParseConfig?) {

    interface FunctionUpDateListener {
        fun onFunctionUpdate(adSpaceId: Int, config: List<FunctionConfig>)
    }

    private var listener: FunctionUpDateListener? = null

    fun setFunctionUpDateListener(listener: FunctionUpDateListener) {
        this.listener = listener
    }

    fun executeOnExecutor(executor: ExecutorService) {
        executor.execute { run() }
    }

    private fun run() {
        val p = parser ?: return
        val configs = try {
            val text = Fluyt.armadaManager.updateFunctionConfig(adSpaceId).functionConfig
            if (text.isNullOrEmpty()) emptyList() else p.parseData(JSONArray(text))
        } catch (e: JSONException) {
            if (TLog.DBG) TLog.i(FunctionConfigManager.TAG, "bad function config of $adSpaceId: $e")
            emptyList()
        } catch (e: RuntimeException) {
            if (TLog.DBG) TLog.i(FunctionConfigManager.TAG, "function config of $adSpaceId failed: $e")
            return
        }
        listener?.onFunctionUpdate(adSpaceId, configs)
    }
}

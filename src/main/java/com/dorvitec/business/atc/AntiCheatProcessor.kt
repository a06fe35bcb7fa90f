/*
 * Buffers anti-cheat records on disk and uploads them in batches from one background thread.
 * Callers hand records to saveData, which queues a save message; a timer queues an upload message
 * every 30 seconds. Both kinds of message run in order on the same worker looper, so writing
 * files, batching them, posting and deleting never overlap. Each record is written as a serialized
 * file named after a millisecond timestamp. A file is deleted only after its batch gets a success
 * reply, and a per-day count plus a per-session count on non-Wi-Fi networks limit how often
 * uploads run.
 */
package com.dorvitec.business.atc

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import com.gardavio.android.resource.ui.core.CoreHelper
import com.gold.miner.mania.StringFog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.net.okhttp.HttpClient
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.NetworkUtils
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class AntiCheatProcessor {

    /**
     * Owns the looper that WorkingHandler runs on; quit stops it.
     */
    private val mHandlerThread: HandlerThread
    private val mWorkingHandler: WorkingHandler
    /**
     * Nullable so that stopTimerCheck can drop it and startTimerCheck can make a new one; a
     * non-null value means a tick is already scheduled.
     */
    private var mTimer: Timer? = null
    private val mGson: Gson
    /**
     * Counts requests that got any HTTP response, whether or not they succeeded; only
     * resetSendCount clears it, so canUpload keeps blocking non-Wi-Fi uploads until it is called.
     */
    private var sendCount = 0

    init {
        mHandlerThread = HandlerThread(StringFog.decrypt(""))
        mHandlerThread.start()
        mWorkingHandler = WorkingHandler(mHandlerThread.looper)
        mGson = GsonBuilder().disableHtmlEscaping().create()
        // Runs last, so the handler and Gson exist before the first tick can reach them.
        startTimerCheck()
    }

    /**
     * The timer thread only posts a message; canUpload, prepareUpload and the move-state reset all
     * run later on the worker thread. First tick comes after CHECK_PERIOD, then one every
     * CHECK_PERIOD.
     */
    private fun startTimerCheck() {
        if (mTimer == null) {
            mTimer = Timer()
            mTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    mWorkingHandler.sendEmptyMessage(WHAT_UPLOAD)
                }
            }, CHECK_PERIOD, CHECK_PERIOD)
        }
    }

    private fun stopTimerCheck() {
        if (mTimer != null) {
            mTimer?.cancel()
        }
        mTimer = null
    }

    /**
     * Cancels the timer before ending the looper, so no tick is posted to a stopped thread; saves
     * posted after this are not processed.
     */
    fun quit() {
        stopTimerCheck()
        mHandlerThread.quit()
    }

    fun saveData(data: AtData?) {
        // A null record, or one whose mes is null, is dropped before it reaches the queue.
        if (data?.mes == null) {
            return
        }
        val msg: Message = mWorkingHandler.obtainMessage(WHAT_SAVE, data)
        mWorkingHandler.sendMessage(msg)
        if (wwkk.isDebug) {
            Log.i(StringFog.decrypt(""), StringFog.decrypt("") + data)
        }
    }

    /**
     * Returns true only when the server answers HTTP 200 with a JSON body whose code field is 0;
     * an empty or null list, a missing client, any other code or any exception gives false.
     */
    private fun upload(dataList: ArrayList<AtData>?): Boolean {
        if (dataList != null && dataList.isNotEmpty()) {
            // The copy becomes the posted payload and the caller's list is emptied, so the records
            // go out in only this request.
            val postList = ArrayList(dataList)
            dataList.removeAll(postList)
            val bodyMap: MutableMap<String, Any?> = HashMap()
            bodyMap[StringFog.decrypt("")] = postList
            bodyMap[StringFog.decrypt("")] =
                Utils.getTrueScreenWidth(wwkk.app()).toString()
            bodyMap[StringFog.decrypt("")] =
                Utils.getTrueScreenHeight(
                    wwkk.app()
                ).toString()
            bodyMap[StringFog.decrypt("")] = if (AntiCheatHelper.get()?.isMoveInSection == true
            ) StringFog.decrypt("")
            else StringFog.decrypt("")
            bodyMap[StringFog.decrypt("")] = AntiCheatHelper.proxy
            bodyMap[StringFog.decrypt("")] = AntiCheatHelper.linkDownstreamBandwidthKbps.toString()
            bodyMap[StringFog.decrypt("")] = StringFog.decrypt("")
            bodyMap[StringFog.decrypt("")] =
                Utils.getVersionCode(wwkk.app().applicationContext).toString()

            var encryptData: String? = null
            try {
                val originStr: String = mGson.toJson(bodyMap)
                // If encryption throws or gives an empty result, the plain map is sent as is;
                // otherwise the map is replaced by the encrypted text and one more field.
                encryptData = CoreHelper.set(originStr)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (!TextUtils.isEmpty(encryptData)) {
                bodyMap.clear()
                bodyMap[StringFog.decrypt("")] = if (encryptData == null) "" else encryptData
                bodyMap[StringFog.decrypt("")] = StringFog.decrypt("")
            }

            // The inner map is turned into a JSON string and placed as a string value in an outer
            // object, so the request body is JSON holding another JSON document as text.
            val builderBody: MutableMap<String?, Any?> = HashMap()
            builderBody[StringFog.decrypt("")] = mGson.toJson(
                bodyMap
            )
            builderBody[StringFog.decrypt("")] = StringFog.decrypt("")
            val requestBody = RequestBody.create(
                MediaType.parse(CONTENT_TYPE_JSON),
                mGson.toJson(builderBody)!!
            )
            val request = Request.Builder()
                .url(StringFog.decrypt("") + DavinciHelper.getDomain() + SERVER_API)
                .post(requestBody!!)
            val auid = wwkk.getToken()
            // The token header is added only when a token exists; requests without it are still
            // sent.
            if (!TextUtils.isEmpty(auid)) {
                request.addHeader(StringFog.decrypt(""), StringFog.decrypt("") + auid)
            }

            val client = HttpClient.getClient()
            // A null client is counted as a failure but does not raise sendCount, because no
            // request was made.
            if (client == null) {
                onUploadFailed(StringFog.decrypt(""))
                return false
            }
            val call = client.newCall(request.build())
            try {
                // A blocking call; it is safe here because upload only runs on the worker thread,
                // never on the main thread.
                val response = call.execute()
                // Incremented before the status is checked, so failed replies still use up the
                // non-Wi-Fi allowance.
                sendCount++
                val responseBody = response.body()
                if (response.code() == 200 && responseBody != null) {
                    val jsonObj = JSONObject(responseBody.string())
                    val code = jsonObj.getInt(StringFog.decrypt(""))
                    if (code == 0) {
                        return true
                    } else {
                        onUploadFailed(StringFog.decrypt("") + code)
                    }
                } else {
                    response.close()
                    onUploadFailed(StringFog.decrypt("") + response.code())
                }
            } catch (e: IOException) {
                onUploadFailed(StringFog.decrypt(""))
                e.printStackTrace()
            } catch (e: JSONException) {
                onUploadFailed(StringFog.decrypt(""))
                e.printStackTrace()
            } catch (e: Exception) {
                onUploadFailed(StringFog.decrypt(""))
                e.printStackTrace()
            }
        }
        return false
    }


    private fun onUploadFailed(reason: String) {
        if (wwkk.isDebug) {
            Log.i(StringFog.decrypt(""), StringFog.decrypt("") + reason)
        }
    }


    /**
     * Reopens non-Wi-Fi uploads that canUpload blocked after MAX_SEND_COUNT_NOT_WIFI requests.
     */
    fun resetSendCount() {
        sendCount = 0
    }

    /**
     * Splits the cached files into batches and uploads each one. Example with 250 small files: the
     * 101st file trips the count limit, so it is taken out, files 1 to 100 are sent, and a new
     * batch starts with file 101; the end gives batches of 100, 100 and 50.
     */
    private fun prepareUpload() {
        val dataList = ArrayList<File>()
        val files = getFolder(wwkk.app()).listFiles()
        if (files == null || files.size == 0) {
            return
        }

        wwkk.log(
            StringFog.decrypt(""),
            StringFog.decrypt("") + files.size
        )
        for (i in files.indices) {
            val file = files[i]
            dataList.add(file)
            if (isReachedThreshold(dataList)) {
                // The file that went over the limit is held back and starts the next batch. If
                // that one file alone is over 1 MB, the batch before it is empty; upload returns
                // false for it, so nothing is deleted or counted.
                dataList.remove(file)
                wwkk.log(
                    StringFog.decrypt(""),
                    StringFog.decrypt("") + dataList.size
                )
                generateAndUpload(dataList)
                dataList.clear()
                dataList.add(file)
            }
        }

        wwkk.log(
            StringFog.decrypt(""),
            StringFog.decrypt("") + dataList.size
        )
        // Sends the remainder. This list is never empty here, because files was checked to be
        // non-empty.
        generateAndUpload(dataList)
    }

    /**
     * True once the list has more than 100 files or more than 1 MB in total; exactly 100 files or
     * exactly 1 MB still fits.
     */
    private fun isReachedThreshold(list: ArrayList<File>?): Boolean {
        if (list != null && list.isNotEmpty()) {
            val isFileCount = list.size > SINGLE_MAXIMUM_UPLOAD_FILE_COUNT
            var totalSize: Long = 0
            for (file in list) {
                totalSize += file.length()
            }
            val isFileSize = totalSize > SINGLE_MAXIMUM_UPLOAD_FILE_SIZE
            return isFileCount || isFileSize
        }
        return false
    }

    /**
     * Blocks when today's successful batches have reached 40, or when 6 requests have got a
     * response and the device is not on Wi-Fi. On Wi-Fi only the daily limit applies.
     */
    private fun canUpload(): Boolean {
        return !(checkUploadCountExceeding() ||
            sendCount >= MAX_SEND_COUNT_NOT_WIFI &&
            !NetworkUtils.isWifi(wwkk.app().applicationContext))
    }

    /**
     * 判断当天的上传次数是否已达到每日上限（不是当天则重置计数）
     */
    private fun checkUploadCountExceeding(): Boolean {
        // The stored time is when the last successful batch was recorded; if that was on an
        // earlier day, the count is reset to 0 and the method reports no limit.
        if (DateUtils.isToday(
                SharePreUtils.getInstance().getLong(StringFog.decrypt(""), 0)
            )
        ) {
            val count = SharePreUtils.getInstance().getInt(
                StringFog.decrypt(""), 0
            )
            wwkk.log(
                StringFog.decrypt(""),
                StringFog.decrypt("") + count
            )
            return count >= MAX_SEND_COUNT_ONE_DAY
        } else {
            SharePreUtils
                .getInstance()
                .putInt(StringFog.decrypt(""), 0)
        }
        return false
    }

    /**
     * Once the daily limit is reached, new records are not written to disk at all.
     */
    private fun saveToFile(data: AtData) {
        if (checkUploadCountExceeding()) {
            return
        }

        // Trims the cache before writing, so the folder stays near 5000 files.
        checkCacheFileSize()
        var objectOutputStream: ObjectOutputStream? = null
        try {
            objectOutputStream = ObjectOutputStream(
                FileOutputStream(
                    getSaveFile(
                        getFolder(
                            wwkk.app()
                        )
                    )
                )
            )
            objectOutputStream.writeObject(data)
            objectOutputStream.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                objectOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Once the folder holds more than 5000 files, the size is recorded and 1000 files are deleted.
     */
    @Synchronized
    private fun checkCacheFileSize() {
        val files = getFolder(wwkk.app()).listFiles()
        if (files.size > 5000) {
            wwkk.dp()
                .record(
                    DPConst.BASE_PATH + StringFog.decrypt(""),
                    files.size
                )
            // Files are compared by path. Since names are millisecond timestamps with the same
            // number of digits, this puts the oldest first, so the oldest 1000 are deleted.
            Arrays.sort(files)
            for (i in 0..999) {
                try {
                    files[i].delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Files that cannot be read or deserialized are skipped from the payload but stay in list, so
     * they are deleted with the others if the batch succeeds.
     */
    private fun generateAndUpload(list: ArrayList<File>) {
        val dataList = ArrayList<AtData>()
        for (file in list) {
            var objectInputStream: ObjectInputStream? = null
            try {
                objectInputStream = ObjectInputStream(FileInputStream(file))
                var data = objectInputStream.readObject() as AtData
                dataList.add(data)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } finally {
                try {
                    objectInputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        // Each successful batch adds one to the daily count and deletes its files; after a failure
        // the files stay and are tried again on a later tick.
        if (upload(dataList)) {
            recordUploadCount()
            for (i in list.indices) {
                try {
                    list[i].delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Stores the success time first, so the next checkUploadCountExceeding treats the count as
     * today's and does not reset it.
     */
    private fun recordUploadCount() {
        SharePreUtils.getInstance()
            .putLong(
                StringFog.decrypt(""),
                System.currentTimeMillis()
            )
        var count = SharePreUtils.getInstance().getInt(
            StringFog.decrypt(""), 0
        )
        count++
        SharePreUtils
            .getInstance()
            .putInt(StringFog.decrypt(""), count)
    }

    /**
     * 获取不存在的自动命名名称文件
     *
     * @return File
     */
    private fun getSaveFile(folder: File): File {
        // Starts at the current millisecond and counts down until a name is free. Example: if 1700
        // is taken, the file is 1699, so two saves in the same millisecond keep separate files.
        var timePoint = System.currentTimeMillis()
        var file: File
        while (true) {
            file = File(folder, timePoint.toString())
            if (!file.exists()) {
                break
            }
            --timePoint
        }
        return file
    }

    /**
     * Creates the folder under the app's internal files directory if it is missing; only the last
     * path level is created.
     */
    private fun getFolder(context: Context): File {
        val folder = File(context.filesDir, PATH_ANTICHEAT)
        if (!folder.exists()) {
            folder.mkdir()
        }
        return folder
    }


    /**
     * Handles the save and upload messages in the order they were posted; any exception is printed
     * so that the looper keeps running.
     */
    inner class WorkingHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            try {
                when (msg.what) {
                    WHAT_UPLOAD -> {
                        if (canUpload()) {
                            prepareUpload()
                        }
                        // Called on every tick, even when canUpload blocks or there are no files
                        // to send.
                        AntiCheatHelper.get()?.resetMoveState()
                    }
                    WHAT_SAVE -> {
                        val data: AtData = msg.obj as AtData
                        saveToFile(data)
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private val CONTENT_TYPE_JSON: String = StringFog.decrypt("")
        private val SERVER_API: String = StringFog.decrypt("")
        private val PATH_ANTICHEAT: String = StringFog.decrypt("")
        private const val  WHAT_UPLOAD = 1
        private const val  WHAT_SAVE = 2
        /**
         * 30 seconds, used for both the first delay and the repeat period.
         */
        private const val  CHECK_PERIOD: Long = 30 * 1000

        // 网络环境不是 wifi 的情况下，做多可进行的请求上传次数
        private const val MAX_SEND_COUNT_NOT_WIFI = 6

        // 单次上传的最大文件数量，超过则分批上传
        private const val SINGLE_MAXIMUM_UPLOAD_FILE_COUNT = 100

        // 单次上传的最大文件总大小（1M），超过则分批上传
        private const val SINGLE_MAXIMUM_UPLOAD_FILE_SIZE = 1024 * 1024
        /**
         * Limits successful batches, not records or ticks, within one calendar day.
         */
        private const val MAX_SEND_COUNT_ONE_DAY = 40
    }
}

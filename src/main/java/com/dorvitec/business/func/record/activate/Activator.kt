/*
 * Runs device activation through a process-wide singleton that wraps ActivateClient, stores the
 * resulting token in SharePreUtils and wwkk.token, and hands it to registered OnTokenAvailable
 * listeners. Construction first carries an old token over on upgrade, then starts a private
 * HandlerThread and initializes the client with ActivateAssist. activate() either runs an
 * IActivatorDelegate, or posts doActivate to the handler thread, where the SDK answers through
 * mActivateListener. Tokens from either path end in activateFinished, which checks them against
 * the stored old token and schedules isActivating to clear after 3000 ms.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.text.TextUtils
import com.cloud.sdk.activate.ActivateClient
import com.cloud.sdk.activate.ActivateResult
import com.cloud.sdk.activate.IActivateListener
import com.gold.miner.mania.StringFog
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

class Activator private constructor(context: Context) {

    private val mContext: Context
    private val mListeners = ArrayList<OnTokenAvailable>()
    private var mHandler: Handler? = null

    private lateinit var activateAssist: ActivateAssist

    private var mStartActivateTime: Long = 0

    //激活锁
    @Volatile
    var isActivating = false
    private var mDelegate: IActivatorDelegate? = null


    /**
     * Marks the companion-wide isActivateComplete flag and sets base init status to COMPLETE. A
     * null result or token falls back to ActivateClient's current token. The region record is
     * wrapped so an exception there cannot stop activateFinished.
     */
    private val mActivateListener: IActivateListener = object : IActivateListener {
        override fun onActivateResult(activateResult: ActivateResult?) {
            isActivateComplete = true
            wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.COMPLETE)
            wwkk.loge(StringFog.decrypt("") + activateResult?.token)
            try {
                ServerLocator.recordServerRegion(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            activateFinished(activateResult?.token ?: ActivateClient.getInstance().token)
        }
    }


    init {
        mContext = context.applicationContext
        // On upgrade the previous token is kept as ACTIVATE_OLD_TOKEN, taken first from the parsed
        // login token and otherwise from the stored ACTIVATE_TOKEN. ACTIVATE_TOKEN is then
        // cleared. When either source was non-empty, activateType becomes 1 and the next
        // activation runs as a returning user.
        if (TokenProvider.isUpgrade(mContext)) {
            //通知服务器带上旧的token来请求
            val lastToken: String = parseToken(wwkk.ibc().loginToken)
            if (!TextUtils.isEmpty(lastToken)) {
                SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, lastToken)
            } else {
                val activateOldToken: String? = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_TOKEN)
                if (!TextUtils.isEmpty(activateOldToken)) {
                    SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_OLD_TOKEN, activateOldToken)
                }
            }
            SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, null)
        }
        init(mContext)
    }

    fun getActivateAssist(): ActivateAssist {
        return activateAssist
    }

    //激活结果 是否首次激活
    private val activateType: Int
        get() = if (!TextUtils.isEmpty(SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN))) 1 else 0

    fun setDelegate(delegate: IActivatorDelegate) {
        mDelegate = delegate
    }

    interface OnTokenAvailable {
        fun onTokenAvailable(token: String)
    }

    /**
     * Null listeners and ones already registered are ignored, so each listener is notified at most
     * once per token.
     */
    fun registerActivateListener(listener: OnTokenAvailable?) {
        synchronized(mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener)
            }
        }
    }

    fun unregisterActivateListener(listener: OnTokenAvailable?) {
        synchronized(mListeners) { (mListeners as MutableCollection<OnTokenAvailable?>).remove(listener) }
    }

    /**
     * Copies the list under the lock and calls listeners outside it. A listener can then
     * unregister during its callback without a ConcurrentModificationException and without holding
     * mListeners.
     */
    private fun notifyTokenAvailable(token: String) {
        val listeners: Array<OnTokenAvailable>
        synchronized(mListeners) { listeners = mListeners.toTypedArray() }
        for (l in listeners) {
            l.onTokenAvailable(token)
        }
    }

    private fun init(context: Context) {
        //内部创建的线程
        val activateThread = HandlerThread(StringFog.decrypt(""))
        activateThread.start()
        // The looper only exists after start(), so the thread must be started before the Handler
        // is built.
        mHandler = Handler(activateThread.looper)
        initActivate(context)
    }

    private fun initActivate(context: Context) {
        activateAssist = ActivateAssist(context)
        val client = ActivateClient.getInstance()
        client.initialize(activateAssist, mActivateListener)
    }

    @Synchronized
    fun activate() {
        if (isActivating) {
            wwkk.loge(StringFog.decrypt(""))
        } else {
            isActivating = true
            if (null != mDelegate) {
                mStartActivateTime = SystemClock.elapsedRealtime()
                wwkk.loge(StringFog.decrypt(""))
                mDelegate!!.activate(object : IActivatorDelegate.IActivateResult {
                    override fun onResult(result: String) {
                        isActivating = false
                        wwkk.loge(StringFog.decrypt("") + result)
                        if (!TextUtils.isEmpty(result)) {
                            activateFinished(result)
                        }
                    }
                })
            } else {
                mHandler!!.post(object : Runnable {
                    override fun run() {
                        doActivate()
                    }
                })
            }
        }
    }

    /**
     * Runs on the handler thread. It records an ACTIVATE_REQUEST event whose label depends on
     * activateType, installs the old token for returning users, and only then calls
     * ActivateClient.activate, so the client already holds that token when it sends the request.
     */
    private fun doActivate() {
        mStartActivateTime = SystemClock.elapsedRealtime()
        wwkk.loge(StringFog.decrypt(""))
        val result = activateType
        if (result == 0) {
            wwkk.dp()
                .recordNoFireBase(DPConst.ACTIVATE_REQUEST, StringFog.decrypt(""))
        } else if (result == 1) {
            wwkk.dp()
                .recordNoFireBase(DPConst.ACTIVATE_REQUEST, StringFog.decrypt(""))
        }
        setupOldToken(result)
        ActivateClient.getInstance().activate(mContext, result)
    }

    /**
     * Type 0 (no old token) leaves the client untouched. For type 1 the client token becomes a
     * fixed prefix followed by the stored ACTIVATE_OLD_TOKEN.
     */
    private fun setupOldToken(result: Int) {
        if (result == 0) {
            return
        }
        //为老用户时，需要设置老数据的token到激活客户端
        val oldToken: String? = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN)
        val client = ActivateClient.getInstance()
        client.token = StringFog.decrypt("") + oldToken
    }

    @Synchronized
    private fun activateFinished(token: String) {
        // Scheduled before the empty check, so even an empty token frees the lock after 3 s.
        mHandler!!.postDelayed(releaseActivatingLock, 3000)

        if(TextUtils.isEmpty(token)) {
            return
        }
        val parsedToken = parseToken(token);
        // 兼容老版本的老旧token
        val oldToken: String? = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN)
        wwkk.loge(StringFog.decrypt("") + token)
        wwkk.loge(StringFog.decrypt("") + oldToken)

        //token合法性检测
        val args: MutableMap<String, Any> = HashMap()
        args[StringFog.decrypt("")] = parsedToken
        args[StringFog.decrypt("")] = oldToken ?: ""
        args[StringFog.decrypt("")] = isActivateComplete
        // Milliseconds since the last activate start. Example: a start at 10000 and a finish at
        // 12500 give 2500.
        args[StringFog.decrypt("")] = SystemClock.elapsedRealtime() - mStartActivateTime
        if (!TextUtils.isEmpty(parsedToken)) {
            // A parsed token equal to the stored old one counts as invalid: old "abc" and new
            // "abc" record ACTIVATE_TOKEN_INVALID, persist nothing and notify no one.
            if (parsedToken == oldToken) {
                wwkk.dp().recordNoFireBase(DPConst.ACTIVATE_TOKEN_INVALID, args)
            } else {
                wwkk.dp().recordNoFireBase( DPConst.ACTIVATE_FINISH, args)

                val versionCode: Int = Utils.getVersionCode(mContext)
                wwkk.loge(StringFog.decrypt(""), StringFog.decrypt("") + versionCode)
                SharePreUtils.getInstance(mContext).setIntValue(SettingId.LAST_ACTIVATE_VERSION, versionCode)
                SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_TOKEN, parsedToken)
                wwkk.token = parsedToken
                // Writing the new token as ACTIVATE_OLD_TOKEN too makes activateType return 1 from
                // now on. A later activation returning the same token is then recorded as invalid.
                SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, parsedToken)
                SharePreUtils.getInstance(mContext).putLong(StringFog.decrypt(""), System.currentTimeMillis())
                notifyTokenAvailable(parsedToken)
            }
        } else {
            wwkk.dp().recordNoFireBase(DPConst.ACTIVATE_TOKEN_INVALID, args)

        }
    }

    // 拆分token，取出指定key对应的值，找不到时使用原token
    private fun parseToken(token: String?): String {
        // Null or empty input gives "". Otherwise the token is split into entries by one fixed
        // separator, and each entry into key and value by another. Both separators are used as
        // regular expressions. Entries without a second part are skipped. The first entry whose
        // trimmed key matches a fixed key supplies its trimmed value; if none matches, the whole
        // token is kept. A fixed substring is then removed in either case.
        if (TextUtils.isEmpty(token)) {
            return ""
        }
        var checkToken: String = token!!

        val tokens = token.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        for ( tk in tokens) {
            val split = tk.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (split.size > 1) {

                val key = split[0].trim { it <= ' ' }
                val value = split[1].trim { it <= ' ' }
                if (StringFog.decrypt("") == key) {
                    checkToken = value
                    break
                }
            }
        }
        checkToken = checkToken.replace(StringFog.decrypt(""), "");
        return checkToken
    }

    /**
     * Accepts a token from outside activation and acts only when the parsed value is non-empty and
     * differs from TokenProvider.getToken. It persists the same keys as activateFinished but
     * records no event or timestamp. Setting the client token and notifying listeners are posted
     * to the activation thread, so listeners run there.
     */
    fun updateToken(token: String) {
        val parsedToken = parseToken(token)
        if (!TextUtils.isEmpty(parsedToken) && parsedToken != TokenProvider.getToken(wwkk.app())) {
            val versionCode: Int = Utils.getVersionCode(mContext)
            SharePreUtils.getInstance(mContext).setIntValue(SettingId.LAST_ACTIVATE_VERSION, versionCode)
            SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_TOKEN, parsedToken)
            wwkk.token = parsedToken
            SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, parsedToken)
            mHandler!!.post {
                val client = ActivateClient.getInstance()
                client.token = parsedToken
                notifyTokenAvailable(parsedToken)
            }
        }
    }

    /**
     * Posted by activateFinished so that activate can be called again. While the flag stays set,
     * activate only logs.
     */
    internal var releaseActivatingLock = Runnable {
        //释放激活锁，可以再次激活
        isActivating = false
    }

    companion object {
        /**
         * Shared by the companion, set true only in the SDK callback, and sent as one of the
         * activateFinished event arguments.
         */
        private var isActivateComplete = false

        @Volatile
        private var sIns: Activator? = null
        /**
         * Double-checked locking on the volatile sIns. The context only matters on the first call,
         * and the constructor keeps its applicationContext.
         */
        fun getInstance(context: Context): Activator {
            if (sIns == null) {
                synchronized(this) {
                    if (sIns == null) {
                        sIns = Activator(context)
                    }
                }
            }
            return sIns!!
        }
    }
}

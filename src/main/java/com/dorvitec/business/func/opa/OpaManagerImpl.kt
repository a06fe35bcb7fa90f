/*
 * Connects the app to the Opa push library and records analytics for push show and click events.
 * registerInstance creates one shared manager and hands it to wwkk.Ext. init must then run,
 * because it creates the preference and platform objects that Opa and the user-id accessors share.
 * Incoming pushes go first to an optional app receiver and otherwise to WKBaseOpaHandler for
 * display, while notification clicks go first to an optional listener and otherwise to
 * processNotificationClick. The FCM token is bound through OpaHelper whenever a token becomes
 * available or a user id is set.
 */
package com.dorvitec.business.func.opa

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.cloud.basic.log.SimpleLoggerFactory
import com.cloud.basic.log.TLog
import com.cloud.opa.Opa
import com.cloud.opa.OpaHelper
import com.cloud.opa.OpaMigrate
import com.gold.miner.mania.StringFog
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.nip.e.ActStatus
import com.nip.e.BindType
import com.nip.e.Channel
import com.nip.e.DataType
import com.nip.e.EdStatus
import com.nip.s.LogLevel
import com.nip.s.PushMeta
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk

class OpaManagerImpl private constructor() : OpaManager {

  companion object {
    @Volatile
    private var instance: OpaManagerImpl? = null

    /**
     * Double-checked locking on the volatile field means concurrent callers create at most one
     * manager, and every call, including a repeat, registers that same instance with wwkk.Ext.
     */
    fun registerInstance() {
      var mgr = instance
      if (mgr == null) {
        synchronized(this) {
          mgr = instance
          if (mgr == null) {
            mgr = OpaManagerImpl()
            instance = mgr
          }
        }
      }
      // mgr cannot be null here, because every path above either finds it already assigned or
      // assigns it.
      wwkk.Ext.setOpa(mgr!!)
    }
  }

  private var mOpaMessageReceiver: OpaManager.OpaMessageReceiver? = null
  private var mOpaMigrationManager: OpaManager.OpaMigrateManager? = null
  private var mAutoProcessFCMMixDataInBaseActivityEnabled = true
  private var mNotificationClickListener: OpaManager.NotificationClickListener? = null
  private var isTestServerEnabled = false

  /**
   * Both stay null until init runs, so before then getUserId returns an empty string and setUserId
   * stores nothing.
   */
  private var mPreference: PreferenceImpl? = null
  private var mPlatform: PlatformImpl? = null

  override fun isTestServerEnabled(): Boolean {
    return isTestServerEnabled
  }

  override fun getUserId(): String {
    return mPreference?.get(StringFog.decrypt(""), "") ?: ""
  }

  /**
   * A null id leaves the stored id unchanged, but the token is still bound with CREATE and
   * activation is still reported.
   */
  override fun setUserId(userId: String?) {
    if (userId != null) {
      mPreference?.put(StringFog.decrypt(""), userId)
    }
    bindToken(BindType.CREATE)
    OpaHelper.onActivateSuccess()
  }

  override fun init() {
    mPreference = PreferenceImpl(wwkk.app())
    mPlatform = PlatformImpl()
    // Platform and preference reach Opa before initPush runs, so Opa.start inside it already has
    // both.
    Opa.getInstance().initPlatform(mPlatform)
    Opa.getInstance().initPreference(mPreference)
    initPush()
  }

  private fun initPush() {
    // The logger prints only in debug builds and tags each line with its log level.
    TLog.registerLogger(SimpleLoggerFactory.createSimpleLogger(object : TLog.ISimpleLogger {
      override fun print(level: LogLevel, tag: String, message: String) {
        if (wwkk.isDebug()) {
          Log.v(StringFog.decrypt("LUZYOQ==") + level, tag + StringFog.decrypt("PWk=") + message)
        }
      }
    }))
    OpaHelper.registerTypesAndListener(arrayOf(DataType.RECOMMEND_ANDROID_PUSH_SCHEMA_V1), object : OpaHelper.Receiver {
      override fun onNewEvent(meta: PushMeta, o: Any) {
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + o)
        // A receiver that returns true consumes the message, while false or no receiver falls
        // through to showing it.
        if (mOpaMessageReceiver?.onMessageReceiver(meta, o) == true) {
          return
        }
        WKBaseOpaHandler.handleOpaMessage(wwkk.app().applicationContext, meta, o, WKBaseOpaHandler.HandleType.SHOW)
      }
    })
    OpaHelper.setNotificationClickListener(object : OpaHelper.NotificationClickListener {
      override fun onClickNotification(meta: PushMeta, o: Any): ActStatus.Info? {
        // A non-null result from the app listener wins, and a null result falls back to the
        // default click handling.
        mNotificationClickListener?.let {
          val ret = it.onClickNotification(meta, o)
          if (ret != null) {
            return ret
          }
        }
        return processNotificationClick(meta, o)
      }
    })
    // The migration manager is read only here, so setOpaMigrateManager has to be called before
    // init to affect the branch switch.
    mOpaMigrationManager?.let {
      OpaMigrate.onMigratePushBranchSwitch(it.currentBranchSwitch)
    }
    Opa.start()
    // The listener binds again for each later token, and the checkToken branch below covers a
    // token that already existed at registration.
    Activator.getInstance(wwkk.app().applicationContext).registerActivateListener(object : Activator.OnTokenAvailable {
      override fun onTokenAvailable(token: String) {
        bindToken(BindType.TIMELY)
        OpaHelper.onActivateSuccess()
      }
    })
    if (TokenProvider.checkToken(wwkk.app())) {
      bindToken(BindType.TIMELY)
    }
  }

  override fun setOpaMessageReceiver(receiver: OpaManager.OpaMessageReceiver) {
    mOpaMessageReceiver = receiver
  }

  override fun setOpaMigrateManager(mgr: OpaManager.OpaMigrateManager) {
    mOpaMigrationManager = mgr
  }

  override fun processFCMMixData(intent: Intent) {
    // When this is disabled the intent is ignored. Each extra is read inside runCatching, so a
    // malformed intent yields null instead of throwing, and the click data is processed only when
    // the first extra matches the expected marker.
    if (mAutoProcessFCMMixDataInBaseActivityEnabled) {
      runCatching {
        intent.getStringExtra(StringFog.decrypt(""))
      }.getOrNull()?.let {
        if (StringFog.decrypt("") == it) {
          runCatching { intent.getStringExtra(StringFog.decrypt("")) }.getOrNull()?.let {
            OpaHelper.processThirdPartyClickData(it)
          }
        }
      }
    }
  }

  /**
   * Runs the CLICK handling first, then returns an ActStatus.Info only when the schema has both an
   * action type and a non-empty action url, and otherwise returns null.
   */
  override fun processNotificationClick(meta: PushMeta, o: Any): ActStatus.Info? {
    WKBaseOpaHandler.handleOpaMessage(wwkk.app().applicationContext, meta, o, WKBaseOpaHandler.HandleType.CLICK)
    val action = WKBaseOpaHandler.getActionFromSchema(o)
    var act: ActStatus.Info? = null
    if (action != null && action.hasActionType() && action.hasActionUrl() && !TextUtils.isEmpty(action.actionUrl)) {
      act = OpaAction.convert(action.actionType).actStatusInfo
    }
    return act
  }

  override fun enableAutoProcessFCMMixDataInBaseActivity(enabled: Boolean) {
    mAutoProcessFCMMixDataInBaseActivityEnabled = enabled
  }

  override fun setNotificationClickListener(listener: OpaManager.NotificationClickListener) {
    mNotificationClickListener = listener
  }

  /**
   * Opa is told only when meta is present, but the analytics event is always recorded, with a flag
   * showing whether meta was present and the push fields added only in that case.
   */
  override fun recordShow(status: EdStatus, info: EdStatus.Info?, meta: PushMeta?) {
    meta?.let {
      OpaHelper.recordShow(status, info, it)
    }
    var map = hashMapOf<String, Any>()
    map[StringFog.decrypt("")] = status.content
    info?.let {
      map[StringFog.decrypt("")] = it.content
    }
    if (meta == null) {
      map[StringFog.decrypt("")] = false
    } else {
      map[StringFog.decrypt("")] = true
      map[StringFog.decrypt("")] = meta.batchId
      map[StringFog.decrypt("")] = meta.custom
      map[StringFog.decrypt("")] = meta.dataType
      map[StringFog.decrypt("")] = meta.pushChannel
      map[StringFog.decrypt("")] = meta.pushId
      map[StringFog.decrypt("")] = meta.pushSource
    }
    wwkk.dp().record(DPConst.OPA_PUSH_SHOW, map)
  }

  /**
   * Does the same as recordShow for clicks and records the event under OPA_PUSH_CLICK.
   */
  override fun recordClick(status: ActStatus, info: ActStatus.Info?, meta: PushMeta?) {
    meta?.let {
      OpaHelper.recordClick(status, info, it)
    }
    var map = hashMapOf<String, Any>()
    map[StringFog.decrypt("")] = status.content
    info?.let {
      map[StringFog.decrypt("")] = it.content
    }
    if (meta == null) {
      map[StringFog.decrypt("")] = false
    } else {
      map[StringFog.decrypt("")] = true
      map[StringFog.decrypt("")] = meta.batchId
      map[StringFog.decrypt("")] = meta.custom
      map[StringFog.decrypt("")] = meta.dataType
      map[StringFog.decrypt("")] = meta.pushChannel
      map[StringFog.decrypt("")] = meta.pushId
      map[StringFog.decrypt("")] = meta.pushSource
    }
    wwkk.dp().record(DPConst.OPA_PUSH_CLICK, map)
  }

  /**
   * An IllegalStateException from Firebase setup is printed and swallowed, which leaves instanceId
   * null so no token is bound.
   */
  private fun bindToken(bindType: BindType) {
    var instanceId: FirebaseInstanceId? = null
    try {
      FirebaseApp.initializeApp(wwkk.app())
      instanceId = FirebaseInstanceId.getInstance()
    } catch (e: IllegalStateException) {
      e.printStackTrace()
    }
    instanceId?.let { it ->
      val token = it.token
      OpaHelper.bindToken(Channel.FCM, token, null, bindType)
    }
  }

  /**
   * Only stores the flag that isTestServerEnabled returns, and nothing else in this class reads
   * it.
   */
  override fun enableTestServer(isTestServerEnabled: Boolean) {
    this.isTestServerEnabled = isTestServerEnabled
  }

  /**
   * Both switch-setting methods pass straight through to OpaHelper, so the keys and values are
   * interpreted there.
   */
  override fun updateSwitchSetting(switchSetting: Map<String, Int>) {
    OpaHelper.updateSwitchSetting(switchSetting)
  }

  override fun getSwitchSetting(): Map<String, Int> {
    return OpaHelper.getCurrentSwitchSetting()
  }
}

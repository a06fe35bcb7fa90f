/*
 * Defines the event-name strings this app's recording code uses, gathered in one singleton. Each
 * property is declared with a decrypted initial value, and the init block at the end then
 * overwrites it, mostly as the shared BASE_PATH followed by a per-event suffix. The private
 * setters mean only this object assigns the values, and callers only read them. BASE_EXT builds a
 * separate string from the running app's package name each time it is called.
 */
package com.dorvitec.business.func.record.dp

import com.gold.miner.mania.StringFog.decrypt
import com.dorvitec.business.wwkk

/**
 * As a Kotlin object, this is initialised once, on first access, and the init block below finishes
 * before any outside reader sees a field, so readers always get the init-block values.
 */
object DPConst {

    /**
     * Prefix shared by most keys: the init block builds them as BASE_PATH plus a suffix, so
     * changing this value changes nearly every event key at once.
     */
    var BASE_PATH = decrypt("")
        private set

    /**
     * PREFIX_COMMERCIAL and the two referrer prefixes below are standalone values: the init block
     * gives them their own strings, no BASE_PATH in front, and nothing else in this object uses
     * them.
     */
    var PREFIX_COMMERCIAL = decrypt("")
        private set

    var REFERRER_PREFIX = decrypt("") //referrer相关
        private set
    var INSTALL_REFERRER_PREFIX = decrypt("") //referrer相关
        private set


    //get_rate_dialog
    var RATE_CLOSE = decrypt("")//获取评分点击关闭按钮
        /**
         * Each declaration here only sets a provisional value from its own decrypt call; the init
         * block replaces it with BASE_PATH plus a suffix, so edit the init-block line to change
         * what callers see.
         */
        private set
    var RATE_SHOW = decrypt("") //获取评分弹窗曝光
        private set
    var RATE_RATE = decrypt("") //获取评分点击RATE
        private set
    var RATE_LATER = decrypt("")
        private set

    /**
     * One key per star from 1 to 5; nothing here maps a rating number to its key, so a caller must
     * choose among the five itself.
     */
    var RATE_STAR_CLICK_1 = decrypt("")
        private set
    var RATE_STAR_CLICK_2 = decrypt("")
        private set
    var RATE_STAR_CLICK_3 = decrypt("")
        private set
    var RATE_STAR_CLICK_4 = decrypt("")
        private set
    var RATE_STAR_CLICK_5 = decrypt("")
        private set

    //firstpresent
    var FP_SHOW_URL = decrypt("")
        private set
    var FP_SHOW_FEEDS = decrypt("") //feeds推送弹窗曝光
        private set
    var FP_SHOW_APP_WALL = decrypt("") //app墙推送弹窗曝光
        private set
    var FP_SHOW_APP_FAMILY = decrypt("") //appFaily推送弹窗曝光
        private set
    var FP_INTERCEPT_NOTIFICATION = decrypt("") //拦截通知栏
        private set
    var FP_OPEN_PLAY = decrypt("") //点击open+或者play拉起app
        private set

    //exit_applicaion
    var APP_EXIT = decrypt("") //退出app
        private set
    var EXIT_AD_SHOW = decrypt("") // 退出app广告呈现
        private set
    var EXIT_AD_CLICK = decrypt("") // 退出app广告点击
        private set

    //autostart_permissions_dialog
    var PM_GUIDE_SHOW = decrypt("") //呈现设置权限引导
        private set
    var PM_GUIDE_CLOSE_CLICK = decrypt("")
        private set
    var PM_GUIDE_AUTO_START_CLICK = decrypt("")
        private set
    var PM_GUIDE_PROTECT_CLICK = decrypt("") //权限设置保护应用弹窗
        private set
    var PM_GUIDE_OVERLAY_CLICK = decrypt("") //权限设置悬浮窗弹窗
        private set
    var PM_GUIDE_APP_USAGE_CLICK = decrypt("") //权限设置应用使用权限
        private set
    var PM_GUIDE_ALL_COMPLETE = decrypt("") //权限设置全部完成
        private set
    var PM_GUIDE_OUT_CLOSE = decrypt("") //放弃设置权限
        private set
    var PM_GUIDE_OUT_OPEN = decrypt("") //完成设置权限
        private set

    //main_deeplink
    var DL_OPEN_HANDLER = decrypt("") //开始处理深度链
        private set
    var DL_OPEN_FAILED = decrypt("") //深度链处理
        private set
    var DL_OPEN_SUCCESS = decrypt("") //深度链处理
        private set

    //splash
    var ENTER_SKIP_CLICK_SKIP = decrypt("") //点击开屏跳过
        private set

    //Fluyt平行服务
    var FLUYT_PRIORITY_HIGH = decrypt("") //高优先启动
        private set
    var FLUYT_PRIORITY_LOW = decrypt("") //低优先启动
        private set

    //Upgrade
    var UPGRADE_REQUEST = decrypt("") //请求升级
        private set
    var UPGRADE_RESPONSE = decrypt("") //收到升级
        private set
    var UPGRADE_POPUP_SHOW = decrypt("") //更新弹窗呈现
        private set
    var UPGRADE_POPUP_CONFIRM = decrypt("") //更新弹窗确认
        private set
    var UPGRADE_POPUP_CLOSE = decrypt("") //更新弹窗关闭
        private set

    /**
     * Unlike its neighbours, this key is set in the init block without BASE_PATH, so it does not
     * share the common prefix.
     */
    var PRIVACY_POLICY_DIALOG = decrypt("") //privacy policy dialog
        private set

    /**
     * Keys from here to the end of the list all take the BASE_PATH prefix in the init block,
     * except that this object adds no suffix of its own to the comment-described groups beyond
     * what each decrypt call returns.
     */
    var SEND_DATA_STATE = decrypt("") //数据统计
        private set

    //switch接口
    var SWITCHES_CONFIG_REQUEST = decrypt("") //请求
        private set
    var SWITCHES_CONFIG_REQUEST_SUCCESS = decrypt("") //成功
        private set
    var SWITCHES_CONFIG_REQUEST_FAIL = decrypt("") //失败
        private set

    //激活 Activate
    var ACTIVATE_REQUEST = decrypt("") //激活请求
        private set
    var ACTIVATE_FINISH = decrypt("") //激活完成
        private set
    var ACTIVATE_TOKEN_INVALID = decrypt("") //激活token失效
        private set

    //素材获取相关
    var MATERIAL_REQUEST_TIME = decrypt("") //请求时长
        private set
    var MATERIAL_SPLASH_TIME = decrypt("") //获取分镜时长
        private set
    var MATERIAL_SHOW_RESULT = decrypt("") //素材可用性和播放成功率
        private set

    //firebase
    var FIREBASE_NOTIFICATION_SHOW_FOREGROUND = decrypt("") //收到firebase透传信息
        private set
    var FIREBASE_NOTIFICATION_RECEIVER = decrypt("") //收到notidfire项
        private set
    var FIREBASE_NOTIFICATION_CLICK = decrypt("") //点击firebase通知栏
        private set
    var FIREBASE_API_REQUEST = decrypt("") //请求 firebase 接口
        private set
    var FIREBASE_API_REQUEST_SUCCESS = decrypt("")
        private set
    var FIREBASE_API_REQUEST_FAIL = decrypt("")
        private set
    var FIREBASE_POLLING_SCHEDULE = decrypt("")
        private set
    var FIREBASE_TRIGGER_REFRESH_TOKEN = decrypt("")
        private set
    var FIREBASE_REFRESH_TOKEN_CALLBACK = decrypt("")
        private set

    //内部相关
    var WKBASE_INITIALIZE = decrypt("") //wkbase init
        private set
    var SWITCH_REFERRER_INFO = decrypt("") //switch接口里的referrer信息
        private set

    //GAID相关的
    var GAID_UPLOAD_PRECONDITION = decrypt("") //GAID 上报（前提）
        private set
    var GAID_UPLOAD_REQUEST = decrypt("") //GAID上报（请求）
        private set

    //推送点击相关
    var OPA_PUSH_SHOW = decrypt("")//opa push展示
        private set
    var OPA_PUSH_CLICK = decrypt("")//opa push点击
        private set



    /**
     * Kotlin runs property initialisers and init blocks in source order, so this block runs after
     * every declaration above and its assignments win. BASE_PATH is set first so each later
     * concatenation reads its init-block value; moving a prefixed assignment above this line would
     * join the suffix to the declaration's value instead.
     */
    init {
        BASE_PATH = decrypt("")

        // These three prefixes are reassigned before any event key, but no later line in this
        // block reads them, so their position relative to the keys does not change any result.
        PREFIX_COMMERCIAL = decrypt("")

        REFERRER_PREFIX = decrypt("") //referrer相关
        INSTALL_REFERRER_PREFIX = decrypt("") //referrer相关


        //get_rate_dialog
        RATE_CLOSE = BASE_PATH + decrypt("")
        RATE_SHOW = BASE_PATH + decrypt("")
        RATE_RATE = BASE_PATH + decrypt("")
        RATE_LATER = BASE_PATH + decrypt("")

        // The five star keys use five separate decrypt calls, so each rating gets its own suffix
        // on the same BASE_PATH.
        RATE_STAR_CLICK_1 = BASE_PATH + decrypt("")
        RATE_STAR_CLICK_2 = BASE_PATH + decrypt("")
        RATE_STAR_CLICK_3 = BASE_PATH + decrypt("")
        RATE_STAR_CLICK_4 = BASE_PATH + decrypt("")
        RATE_STAR_CLICK_5 = BASE_PATH + decrypt("")

        //firstpresent
        FP_SHOW_URL = BASE_PATH + decrypt("")
        FP_SHOW_FEEDS = BASE_PATH + decrypt("")
        FP_SHOW_APP_WALL = BASE_PATH + decrypt("")
        FP_SHOW_APP_FAMILY = BASE_PATH + decrypt("")
        FP_INTERCEPT_NOTIFICATION = BASE_PATH + decrypt("")
        FP_OPEN_PLAY = BASE_PATH + decrypt("")

        //exit_applicaion
        APP_EXIT = BASE_PATH + decrypt("")
        EXIT_AD_SHOW = BASE_PATH + decrypt("")
        EXIT_AD_CLICK = BASE_PATH + decrypt("")

        //autostart_permissions_dialog
        PM_GUIDE_SHOW = BASE_PATH + decrypt("")
        PM_GUIDE_CLOSE_CLICK = BASE_PATH + decrypt("")
        PM_GUIDE_AUTO_START_CLICK = BASE_PATH + decrypt("")
        PM_GUIDE_PROTECT_CLICK = BASE_PATH + decrypt("")
        PM_GUIDE_OVERLAY_CLICK = BASE_PATH + decrypt("")
        PM_GUIDE_APP_USAGE_CLICK = BASE_PATH + decrypt("")
        PM_GUIDE_ALL_COMPLETE = BASE_PATH + decrypt("")
        PM_GUIDE_OUT_CLOSE = BASE_PATH + decrypt("")
        PM_GUIDE_OUT_OPEN = BASE_PATH + decrypt("")

        //main_deeplink
        DL_OPEN_HANDLER = BASE_PATH + decrypt("")
        DL_OPEN_FAILED = BASE_PATH + decrypt("")
        DL_OPEN_SUCCESS = BASE_PATH + decrypt("")

        //splash
        ENTER_SKIP_CLICK_SKIP = BASE_PATH + decrypt("")

        //Fluyt平行服务
        FLUYT_PRIORITY_HIGH = BASE_PATH + decrypt("")
        FLUYT_PRIORITY_LOW = BASE_PATH + decrypt("")

        //Upgrade
        UPGRADE_REQUEST = BASE_PATH + decrypt("")
        UPGRADE_RESPONSE = BASE_PATH + decrypt("")
        UPGRADE_POPUP_SHOW = BASE_PATH + decrypt("")
        UPGRADE_POPUP_CONFIRM = BASE_PATH + decrypt("")
        UPGRADE_POPUP_CLOSE = BASE_PATH + decrypt("")

        // Kept without the BASE_PATH prefix, matching its declaration, so this key stays outside
        // the common namespace.
        PRIVACY_POLICY_DIALOG = decrypt("")

        // From here on every key again starts with BASE_PATH, which is already set by the first
        // line of this block.
        SEND_DATA_STATE = BASE_PATH + decrypt("")

        //switch接口
        SWITCHES_CONFIG_REQUEST = BASE_PATH + decrypt("")
        SWITCHES_CONFIG_REQUEST_SUCCESS = BASE_PATH + decrypt("")
        SWITCHES_CONFIG_REQUEST_FAIL = BASE_PATH + decrypt("")

        //激活 Activate
        ACTIVATE_REQUEST = BASE_PATH + decrypt("")
        ACTIVATE_FINISH = BASE_PATH + decrypt("")
        ACTIVATE_TOKEN_INVALID = BASE_PATH + decrypt("")

        //素材获取相关
        MATERIAL_REQUEST_TIME = BASE_PATH + decrypt("")
        MATERIAL_SPLASH_TIME = BASE_PATH + decrypt("")
        // The material keys share BASE_PATH like the other groups; only their suffixes distinguish
        // the three measurements.
        MATERIAL_SHOW_RESULT = BASE_PATH + decrypt("") //素材可用性和播放成功率

        //firebase
        FIREBASE_NOTIFICATION_SHOW_FOREGROUND = BASE_PATH + decrypt("")
        FIREBASE_NOTIFICATION_RECEIVER = BASE_PATH + decrypt("")
        FIREBASE_NOTIFICATION_CLICK = BASE_PATH + decrypt("")
        FIREBASE_API_REQUEST = BASE_PATH + decrypt("")
        FIREBASE_API_REQUEST_SUCCESS = BASE_PATH + decrypt("")
        FIREBASE_API_REQUEST_FAIL = BASE_PATH + decrypt("")
        FIREBASE_POLLING_SCHEDULE = BASE_PATH + decrypt("")
        FIREBASE_TRIGGER_REFRESH_TOKEN = BASE_PATH + decrypt("")
        FIREBASE_REFRESH_TOKEN_CALLBACK = BASE_PATH + decrypt("")


        //内部相关
        WKBASE_INITIALIZE = BASE_PATH + decrypt("")
        SWITCH_REFERRER_INFO = BASE_PATH + decrypt("")

        //GAID相关的
        GAID_UPLOAD_PRECONDITION = BASE_PATH + decrypt("")
        GAID_UPLOAD_REQUEST = BASE_PATH + decrypt("")

        //推送点击相关
        OPA_PUSH_SHOW = BASE_PATH + decrypt("")
        OPA_PUSH_CLICK = BASE_PATH + decrypt("")

    }

    /**
     * Not cached and not used by the init block: each call recomputes the text. The result is a
     * decrypted base string with the app's package name appended, after every occurrence of one
     * decrypted substring in the name is replaced by another (String.replace replaces all
     * matches).
     */
    fun BASE_EXT(): String {
        var text: String = decrypt("")
        try {
            // If getting the app or its package name throws, the += below never runs and the
            // function returns the base string alone after printing the stack trace, so callers
            // always receive a non-null String.
            val packageName = wwkk.app().packageName
            text += packageName.replace(decrypt(""), decrypt(""))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return text
    }
}

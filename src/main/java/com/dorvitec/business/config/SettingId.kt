package com.dorvitec.business.config

/** Keys of the business library's settings in [com.dorvitec.business.utils.SharePreUtils]. */
object SettingId {
    const val ACTIVATE_TOKEN = "activate_token"
    const val ACTIVATE_OLD_TOKEN = "activate_old_token"
    const val LAST_ACTIVATE_VERSION = "last_activate_version"
    const val SERVER_REGION = "server_region"
}

package com.dorvitec.business.config

import com.dorvitec.business.wwkk

/** Named configuration files that ship with the app as raw resources (res/raw/<name>). */
object ConfigManager {
    private val configs = HashMap<String, String?>()

    @Synchronized
    fun getConfig(name: String): String? = configs.getOrPut(name) {
        val app = wwkk.app()
        val id = app.resources.getIdentifier(name, "raw", app.packageName)
        if (id == 0) null else app.resources.openRawResource(id).bufferedReader().use { it.readText() }
    }
}

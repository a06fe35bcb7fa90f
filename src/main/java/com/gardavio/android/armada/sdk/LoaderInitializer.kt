/*
 * Two process-wide concurrent maps hold its state: prepared keeps the loader type names already
 * seen, and spaceTypes keeps the type set last given for each space id. initAll stores that set,
 * then passes each type whose canWork() is true to initType. initType marks the type and, in debug
 * mode, logs its platform's state the first time.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.utility.AppLog
import java.util.concurrent.ConcurrentHashMap

/**
 * Prepares loader types for use: each type once per process, noting whether its network is
 * ready, and which types each space registered.
 */
object LoaderInitializer {
    private val prepared = ConcurrentHashMap<String, Boolean>()
    private val spaceTypes = ConcurrentHashMap<Int, Set<IMaterialLoaderType>>()

    fun initAll(context: Context, controller: MaterialController, types: Set<IMaterialLoaderType>) {
        // A later call for the same space replaces its earlier set.
        spaceTypes[controller.getAdSpec().unitId()] = types
        for (type in types) {
            if (type.canWork()) {
                initType(context, type)
            }
        }
    }

    fun initType(context: Context, type: IMaterialLoaderType) {
        // putIfAbsent returns null only for the first caller, so even with concurrent calls each
        // type name logs at most once. Types that share a typeName count as one.
        if (prepared.putIfAbsent(type.typeName, true) == null && ArmadaManager.sDebugMode) {
            val platform = type.platform
            AppLog.logInfo("loader type " + type.typeName + " of " + platform.platformName +
                    if (platform.isInitialized) " ready, version " + platform.version else " not initialised yet")
        }
    }

    fun isPrepared(type: IMaterialLoaderType): Boolean = prepared.containsKey(type.typeName)

    fun typesOf(space: Int): Set<IMaterialLoaderType> = spaceTypes[space] ?: emptySet()
}

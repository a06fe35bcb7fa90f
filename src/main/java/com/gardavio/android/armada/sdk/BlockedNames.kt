/*
 * Holds one shared list of names built from StringFog.decrypt results and answers whether a given
 * name is on it. The list is filled once, when the lazy singleton is first read, and is never
 * changed afterward.
 */
package com.gardavio.android.armada.sdk

import com.gold.miner.mania.StringFog
import kotlin.LazyThreadSafetyMode

class BlockedNames private constructor (){
    private val blockedNames = mutableListOf<String>().apply {
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
        add(StringFog.decrypt(""))
    }

    /**
     * Uses an exact, case-sensitive List.contains, so a name differing only in case or whitespace
     * is not blocked.
     */
    fun isBlocked(name: String): Boolean {
        return blockedNames.contains(name)
    }


    companion object {

        /**
         * SYNCHRONIZED mode makes concurrent first reads still create only one instance.
         */
        val instance: BlockedNames by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = { BlockedNames() }
        )
    }
}

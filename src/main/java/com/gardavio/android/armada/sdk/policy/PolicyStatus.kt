/*
 * A mutable snapshot of counters, limits and a list of Slot entries. toString joins them into one
 * labelled line, with the slots listed at the end.
 */
package com.gardavio.android.armada.sdk.policy

import com.gold.miner.mania.StringFog

class PolicyStatus {

    var timestamp: Long = 0
    var count: Int = 0
    var bytes: Long = 0
    var limit: Int = 0
    var level: Int = 0
    var slots: MutableList<Slot> = arrayListOf()

    override fun toString(): String {
        var rules = StringFog.decrypt("sh49/6LYH6ezVxJ037u+5g\u003d\u003d")
        // Each slot adds a space-padded hits/time pair. For example, slots (3,100) and (5,200)
        // give " 3/100  5/200 " between the opening and closing text.
        for (slot in slots) {
            rules += " ${slot.hits}/${slot.time} "
        }
        rules += StringFog.decrypt("lQzVdna780td4oQcq9gNnQ\u003d\u003d")
        return StringFog.decrypt("H2KT6tOoO1GpYE9hKIc9fw\u003d\u003d") + timestamp + StringFog.decrypt("vzz6SiizkmDvrv92JgZS5g\u003d\u003d") + count +
               "," + StringFog.decrypt("o1j2U9iYWd4AKCLJ2lYf1Q\u003d\u003d") + bytes + StringFog.decrypt("Z3Ijq0iWKOcawn+Sgpycyw\u003d\u003d") +
        StringFog.decrypt("IES57MLT2+XYcpDsnFJwUw\u003d\u003d") + limit + StringFog.decrypt("7hCQ010PiEvscFqazFPHkg\u003d\u003d") + level + "," +
               StringFog.decrypt("/1mlMa/mthoxlK6uO+LwnA\u003d\u003d") + rules
    }

    /**
     * A hit count paired with a time. Its toString gives the same hits/time form that
     * PolicyStatus.toString writes, without the padding.
     */
    class Slot {

        var time: Long = 0
        var hits: Int = 0

        override fun toString(): String {
            return "$hits/$time"
        }
    }
}

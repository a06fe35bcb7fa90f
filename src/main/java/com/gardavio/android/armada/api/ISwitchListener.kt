package com.gardavio.android.armada.api

/** Told when the server switch of the space it is registered for turns on or off. */
interface ISwitchListener {
    fun onSwitchOn(id: Int)

    fun onSwitchOff(id: Int)
}

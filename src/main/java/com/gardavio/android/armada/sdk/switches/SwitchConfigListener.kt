package com.gardavio.android.armada.sdk.switches

/** Carries out a switch-config request; [SwitchConfigManager.listener] can be replaced by another one. */
interface SwitchConfigListener {
    fun requestConfig(force: Boolean)
}

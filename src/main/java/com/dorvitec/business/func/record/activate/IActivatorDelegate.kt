package com.dorvitec.business.func.record.activate

/** Activates in place of the activation client (Activator.setDelegate); hands back the token. */
interface IActivatorDelegate {
    fun activate(result: IActivateResult)

    interface IActivateResult {
        fun onResult(result: String)
    }
}

package com.dorvitec.business.func.material.enterskip

/** Told when the splash countdown is over or skipped. */
interface OnFinishListener {
    fun onFinish()
}

package com.dorvitec.business.func.material

/** Told the elapsed milliseconds of a countdown screen, once a second. */
interface CountDownListener {
    fun onCountDown(millis: Long)
}
